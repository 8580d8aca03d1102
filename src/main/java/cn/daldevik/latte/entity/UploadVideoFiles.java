/*
 * File record for a video upload that also carries the table and column names used to store it.
 */
package cn.daldevik.latte.entity;

public class UploadVideoFiles {
	//表名
	public static final String TABLE_NAME = "videofile_table";
	// 字段
	public static final String FILE_ID="file_id";
	public static final String VIDEO_ID="video_id";
	public static final String FILE_NAME="file_name";
	public static final String UPLOAD_STATE="upload_state";

	/**
	 * fileId is an int, so it reads 0 until setFileId is called; the three-argument constructor
	 * never assigns it.
	 */
	private int fileId;
	private String videoId;
	private String fileName;
	private String uploadState;


	public UploadVideoFiles(){}
	/**
	 * videoId, fileName and uploadState match the VIDEO_ID, FILE_NAME and UPLOAD_STATE columns;
	 * FILE_ID has no constructor argument.
	 */
	public UploadVideoFiles(String videoId, String fileName, String uploadState) {
		super();

		this.videoId = videoId;
		this.fileName = fileName;
		this.uploadState = uploadState;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUploadState() {
		return uploadState;
	}

	public void setUploadState(String uploadState) {
		this.uploadState = uploadState;
	}
}
