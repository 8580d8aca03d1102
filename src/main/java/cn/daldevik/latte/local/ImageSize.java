package cn.daldevik.latte.local;

/**
 * 图片尺寸: the width and height in pixels an image is wanted at.
 */
public class ImageSize {
	private int width;
	private int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
