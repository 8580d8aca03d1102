/*
 * Serializable bean for an uploaded media entry holding title, playcount, sccount and zancount,
 * all as text.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

public class MyUpMedia implements Serializable {

	/**
	 * 视频名称
	 */
	private String title;

	/**
	 * 播放数量
	 */
	private String playcount;
	/**
	 * 收藏数量
	 */
	private String sccount;
	/**
	 * 赞的数量
	 */
	private String zancount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Counts are Strings, so the class enforces no number range and has no zero default.
	 */
	public String getPlaycount() {
		return playcount;
	}

	public void setPlaycount(String playcount) {
		this.playcount = playcount;
	}

	public String getSccount() {
		return sccount;
	}

	public void setSccount(String sccount) {
		this.sccount = sccount;
	}

	public String getZancount() {
		return zancount;
	}

	public void setZancount(String zancount) {
		this.zancount = zancount;
	}

	public MyUpMedia() {
		super();
	}

	/**
	 * Arguments follow field order: title, playcount, sccount, zancount; the no-argument
	 * constructor leaves every field null.
	 */
	public MyUpMedia(String title, String playcount, String sccount, String zancount) {
		super();
		this.title = title;
		this.playcount = playcount;
		this.sccount = sccount;
		this.zancount = zancount;
	}

}
