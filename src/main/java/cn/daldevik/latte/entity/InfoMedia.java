/*
 * Plain media list item holding name, zan, size and fmimage as text, with getters and setters.
 */
package cn.daldevik.latte.entity;

public class InfoMedia {
	// 名字
	private String name;
	// 赞数
	private String zan;
	// 大小
	private String size;
	// 封面图片
	private String fmimage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFmimage() {
		return fmimage;
	}

	public void setFmimage(String fmimage) {
		this.fmimage = fmimage;
	}

	/**
	 * Sets all four fields in parameter order; the no-argument constructor leaves every field
	 * null.
	 */
	public InfoMedia(String name, String zan, String size, String fmimage) {
		super();
		this.name = name;
		this.zan = zan;
		this.size = size;
		this.fmimage = fmimage;
	}

	public InfoMedia() {
		super();
	}

}
