package cn.daldevik.latte.local;

/**
 * 文件缓存记录: one row of FileManagerDB, a downloaded file (httpUrl) kept at localUrl, with the
 * epoch-millisecond times it was first and last fetched.
 */
public class FileManager {
	private long id;
	private String httpUrl;
	private String localUrl;
	private long firstTime;
	private long lastTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public long getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
