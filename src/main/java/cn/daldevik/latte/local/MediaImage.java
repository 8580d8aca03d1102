package cn.daldevik.latte.local;

/**
 * 媒体库图片: an image of the device's media store, its file path and its size in bytes.
 */
public class MediaImage {
	private String path;
	private long size;

	public MediaImage(String path, long size) {
		this.path = path;
		this.size = size;
	}

	public String getPath() {
		return path;
	}
}
