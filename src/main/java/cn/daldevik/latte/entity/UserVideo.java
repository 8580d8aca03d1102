/*
 * Serializable bean for a user's video post with name, date, himg, title, isgz, zan and pingl, all
 * text.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

public class UserVideo implements Serializable {
	// 名字
	private String name;
	// 时间
	private String date;
	// 头像
	private String himg;
	// 标题
	private String title;
	// 是否关注
	private String isgz;
	// 赞
	private String zan;
	// 评论
	private String pingl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHimg() {
		return himg;
	}

	public void setHimg(String himg) {
		this.himg = himg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * isgz is a String, not a boolean, so any check on it is a text comparison.
	 */
	public String getIsgz() {
		return isgz;
	}

	public void setIsgz(String isgz) {
		this.isgz = isgz;
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getPingl() {
		return pingl;
	}

	public void setPingl(String pingl) {
		this.pingl = pingl;
	}

	/**
	 * Order is name, date, title, zan, pingl; himg and isgz get no argument and stay null until
	 * their setters run.
	 */
	public UserVideo(String name, String date, String title, String zan, String pingl) {
		super();
		this.name = name;
		this.date = date;
		this.title = title;
		this.zan = zan;
		this.pingl = pingl;
	}

	/**
	 * Leaves all seven fields null.
	 */
	public UserVideo() {
		super();
	}

}
