/*
 * Upload record for one video that extends VideoMtEntity, adds Serializable, and carries the table
 * and column names used to store it. Its twelve fields mirror the twelve column constants one to
 * one, including createdBy and createdDate, whose accessors override superclass ones. All values
 * are text with no validation, and the twelve-argument constructor fills every field at once.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * If VideoMtEntity is not itself serializable, its own state is not written out and is rebuilt by
 * its no-argument constructor when read back.
 */
public class UploadVideos extends VideoMtEntity implements Serializable {
	// 表名
	public static final String TABLE_NAME = "video_table";
	// 字段
	public static final String VIDEO_ID="video_id";
	public static final String VIDEO_IMAGE_URL="video_image_url";
	public static final String VIDEO_NAME="video_name";
	public static final String CREATED_BY="created_by";
	public static final String CREATED_DATE="created_date";
	public static final String COMMENTS_COUNT="comments_count";
	public static final String UUID="uuid";
	public static final String CATEGORY="category";
	public static final String RELATIVE_ID="relative_id";
	public static final String CLIENT_FILE_NAME="client_file_name";
	public static final String UPLOAD_STATE="upload_state";
	public static final String FILE_SIZE="file_size";


	private String videoId;
	private String videoImageUrl;
    private String videoName;
	private String createdBy;
	private String createdDate;
	private String commentsCount;
	private String uuId;
	private String category;
	private String relativeID;
	private String clientFileName;
	private String uploadState;
	private String fileSize;



	/**
	 * Leaves every field null, for filling through setters.
	 */
	public UploadVideos(){}

	/**
	 * Order differs from the fields: videoName comes before videoImageUrl, so new
	 * UploadVideos("v1", "Intro", "a.jpg", ...) gives videoName Intro and videoImageUrl a.jpg.
	 */
	public UploadVideos(String videoId, String videoName,String videoImageUrl, String createdBy, String createdDate, String commentsCount, String uuId, String category, String relativeID, String clientFileName, String uploadState,  String fileSize) {
		super();
		this.videoId = videoId;this.videoName = videoName;
		this.videoImageUrl = videoImageUrl;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.commentsCount = commentsCount;
		this.uuId = uuId;
		this.category = category;
		this.relativeID = relativeID;
		this.clientFileName = clientFileName;
		this.uploadState = uploadState;
		this.fileSize=fileSize;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoImageUrl() {
		return videoImageUrl;
	}
	public void setVideoImageUrl(String videoImageUrl) {
		this.videoImageUrl = videoImageUrl;
	}
	/**
	 * These overrides use this class's own createdBy and createdDate fields, so code holding a
	 * VideoMtEntity reference reads the values set here, whatever the superclass stores.
	 */
	@Override
	public String getCreatedBy() {
		return createdBy;
	}
	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	@Override
	public String getCreatedDate() {
		return createdDate;
	}
	@Override
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}
	public String getUuId() {
		return uuId;
	}
	public void setUuId(String uuId) {
		this.uuId = uuId;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getRelativeID() {
		return relativeID;
	}
	public void setRelativeID(String relativeID) {
		this.relativeID = relativeID;
	}
	public String getClientFileName() {
		return clientFileName;
	}
	public void setClientFileName(String clientFileName) {
		this.clientFileName = clientFileName;
	}
	public String getUploadState() {
		return uploadState;
	}
	public void setUploadState(String uploadState) {
		this.uploadState = uploadState;
	}
	/**
	 * fileSize is text, so size arithmetic needs parsing first; it is null when unset.
	 */
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
