/*
 * Serializable holder for one collected video entry: ids tying the entry to a video, user, special
 * and producer, plus names, date, icons and praise and comment figures. Every field is a String
 * with a plain getter and setter, no validation or defaults, so an unset field reads as null.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

public class CollectVideo implements Serializable{
	private String id;
	private String videoId;
	private String userId;
	private String specialId;
	private String producerId;
	private String originalName;
	private String producerName;
	/**
	 * createdDate is kept as raw text; no date parsing or format check happens in this class.
	 */
	private String createdDate;
	private String videoIcon;
	private String producerIcon;
	/**
	 * The status and counts are stored as text like every other field, so nothing here checks that
	 * they hold numbers.
	 */
	private String praiseStatus;
	private String praiseNumber;
	private String commentTimes;
	/**
	 * Accessors only read and write the field, so setting one value never changes another field.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSpecialId() {
		return specialId;
	}
	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}
	public String getProducerId() {
		return producerId;
	}
	public void setProducerId(String producerId) {
		this.producerId = producerId;
	}
	public String getOriginalName() {
		return originalName;
	}
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	public String getProducerName() {
		return producerName;
	}
	public void setProducerName(String producerName) {
		this.producerName = producerName;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getVideoIcon() {
		return videoIcon;
	}
	public void setVideoIcon(String videoIcon) {
		this.videoIcon = videoIcon;
	}
	public String getProducerIcon() {
		return producerIcon;
	}
	public void setProducerIcon(String producerIcon) {
		this.producerIcon = producerIcon;
	}
	public String getPraiseStatus() {
		return praiseStatus;
	}
	public void setPraiseStatus(String praiseStatus) {
		this.praiseStatus = praiseStatus;
	}
	public String getPraiseNumber() {
		return praiseNumber;
	}
	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	public String getCommentTimes() {
		return commentTimes;
	}
	public void setCommentTimes(String commentTimes) {
		this.commentTimes = commentTimes;
	}
}
