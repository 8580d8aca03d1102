/*
 * Serializable bean for one score file entry: identifiers, file name and code, upload status,
 * creation date, chapter text and an attached UploadValidate object. It has plain getters and
 * setters with no checks, and a toString that prints every field for logging.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

public class MusicPaperFiles implements Serializable {

	/**
	 * Id : "戏曲ID"
	 * ScoreID : "曲谱id"
	 * SeialNumber : "章节ID"
	 * OpernFileName : "曲谱图片名称"
	 * OpernFileCode : "曲谱图片资源地址"
	 * UploadStatus : "上传状态"
	 * CreatedDate : "创建时间"
	 */

	private String id;
	/**
	 * Ids and the serial number are plain Strings, so numeric sorting needs parsing first;
	 * compared as text, 10 comes before 9.
	 */
	private String scoreId;
	private String seialNumber;
	private String opernFileName;
	private String opernFileCode;
	private String uploadStatus;
	private String createdDate;
	/**
	 * musicPaperChapter is a String, not a MusicPaperChapters object, so no object link back to
	 * the chapter is kept.
	 */
	private String musicPaperChapter;
	/**
	 * For Java serialization of this object to succeed, any UploadValidate set here must itself be
	 * serializable; null is fine.
	 */
	private UploadValidate uploadValidate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpernFileName() {
		return opernFileName;
	}

	public void setOpernFileName(String opernFileName) {
		this.opernFileName = opernFileName;
	}

	public UploadValidate getUploadValidate() {
		return uploadValidate;
	}

	public void setUploadValidate(UploadValidate uploadValidate) {
		this.uploadValidate = uploadValidate;
	}

	public String getScoreId() {
		return scoreId;
	}

	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}

	public String getSeialNumber() {
		return seialNumber;
	}

	public void setSeialNumber(String seialNumber) {
		this.seialNumber = seialNumber;
	}

	public String getOpernFileCode() {
		return opernFileCode;
	}

	public void setOpernFileCode(String opernFileCode) {
		this.opernFileCode = opernFileCode;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getMusicPaperChapter() {
		return musicPaperChapter;
	}

	public void setMusicPaperChapter(String musicPaperChapter) {
		this.musicPaperChapter = musicPaperChapter;
	}

	/**
	 * Lists all nine fields; null fields print as null and uploadValidate appears through its own
	 * toString.
	 */
	@Override
	public String toString() {
		return "MusicPaperFiles [id=" + id + ", scoreId=" + scoreId + ", seialNumber=" + seialNumber
				+ ", opernFileName=" + opernFileName + ", opernFileCode=" + opernFileCode + ", uploadStatus="
				+ uploadStatus + ", createdDate=" + createdDate + ", musicPaperChapter=" + musicPaperChapter
				+ ", uploadValidate=" + uploadValidate + "]";
	}
}
