/*
 * Holds a user video and its uploader as strings. createdBy and createdDate are the only fields
 * with setters, so only they can be changed after the object has been filled.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 用户视频: a user video (mt opus). createdDate is epoch milliseconds as text. UploadVideos
 * extends it and keeps its own createdBy and createdDate.
 */
public class VideoMtEntity implements Serializable {
	private String id;
	private String videoTitle;
	private String videoImg;
	private String videoCode;
	private String userName;
	private String userIcon;
	/**
	 * These two are settable so that a subclass holding its own values can copy them into this
	 * base view.
	 */
	private String createdBy;
	private String createdDate;
	private String visits;
	/**
	 * praiseCount, commentCount and visits are counts kept as text and are not validated.
	 */
	private String praiseCount;
	private String commentCount;

	public String getId() {
		return id;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public String getVideoCode() {
		return videoCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getVisits() {
		return visits;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public String getCommentCount() {
		return commentCount;
	}
}
