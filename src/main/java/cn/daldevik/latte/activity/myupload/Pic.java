package cn.daldevik.latte.activity.myupload;

/**
 * 乐章图片: one picture of a score chapter as PicDB keeps it; type is the chapter id, img the
 * picture's file path.
 */
public class Pic {
	private String type;
	private String img;

	public Pic() {
	}

	public Pic(String type, String img) {
		this.type = type;
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
