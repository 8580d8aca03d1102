package cn.daldevik.latte.sso;

/**
 * One HTTP answer as HttpHandler hands it to DaldevikTask: the status code and the body text.
 */
public class HttpResponseWrapper {

	private int statusCode;
	private String content;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
