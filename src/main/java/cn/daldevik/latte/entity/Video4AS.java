/*
 * Serializable bean describing one video in full: id and special link, name, label, file and
 * address fields, recommendation and status flags, image and description, upload state, creator
 * and date, deletion flag, counters and grade, plus an attached UploadValidate. Every scalar is a
 * String with a plain getter and setter, so flags and numbers enter and leave as text without
 * parsing or checks. toString prints each field for logging.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

public class Video4AS implements Serializable{

/**
 * id : "视频ID"
 * specialId : "专辑id"
 * videoName : "视频名称"
 * label : "标签"
 * videoFile : "视频FileId"
 * videoCode : "视频地址"
 * recommend : "是否推荐"
 * status : false
 * videoImg : "视频图片地址"
 * description : "视频简介"
 * uploadStatus : "上传状态"
 * createdBy : "创建人"
 * createdDate : "创建时间"
 * deletedFlag : false
 * praiseNumber : "点赞次数"
 * gradeTimes : "评分次数"
 * avgGrade : "平均分"
 * playTimes : "播放次数"
 * commentTimes : "评论次数"
 */
		private String id;
		/**
		 * specialId ties this video to a special by id only; no object reference is kept.
		 */
		private String specialId;
		private String videoName;
		private String label;
		private String videoFile;
		private String videoCode;
		/**
		 * recommend, status and deletedFlag are Strings even though the listing above shows false
		 * for two of them, so such a value is kept and compared as text.
		 */
		private String recommend;
		private String status;
		private String videoImg;
		private String description;
		private String uploadStatus;
		/**
		 * createdBy and createdDate are raw text; no date parsing happens here.
		 */
		private String createdBy;
		private String createdDate;
		private String deletedFlag;
		/**
		 * praiseNumber, gradeTimes, avgGrade, playTimes and commentTimes are text; an avgGrade of
		 * 4.5 is kept as the string 4.5, so math or sorting needs parsing first.
		 */
		private String praiseNumber;
		private String gradeTimes;
		private String avgGrade;
		private String playTimes;
		private String commentTimes;
		/**
		 * For serialization of this object to succeed, any UploadValidate set here must itself be
		 * serializable; null is fine.
		 */
		private UploadValidate uploadValidate;

		/**
		 * Getters and setters only read and write their own field, so setting one value has no
		 * effect on any other.
		 */
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSpecialId() {
			return specialId;
		}

		public void setSpecialId(String specialId) {
			this.specialId = specialId;
		}

		public String getVideoName() {
			return videoName;
		}

		public void setVideoName(String videoName) {
			this.videoName = videoName;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getVideoFile() {
			return videoFile;
		}

		public void setVideoFile(String videoFile) {
			this.videoFile = videoFile;
		}

		public String getVideoCode() {
			return videoCode;
		}

		public void setVideoCode(String videoCode) {
			this.videoCode = videoCode;
		}

		public String getRecommend() {
			return recommend;
		}

		public void setRecommend(String recommend) {
			this.recommend = recommend;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getVideoImg() {
			return videoImg;
		}

		public void setVideoImg(String videoImg) {
			this.videoImg = videoImg;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUploadStatus() {
			return uploadStatus;
		}

		public void setUploadStatus(String uploadStatus) {
			this.uploadStatus = uploadStatus;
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

		public String getDeletedFlag() {
			return deletedFlag;
		}

		public void setDeletedFlag(String deletedFlag) {
			this.deletedFlag = deletedFlag;
		}

		public String getPraiseNumber() {
			return praiseNumber;
		}

		public void setPraiseNumber(String praiseNumber) {
			this.praiseNumber = praiseNumber;
		}

		public String getGradeTimes() {
			return gradeTimes;
		}

		public void setGradeTimes(String gradeTimes) {
			this.gradeTimes = gradeTimes;
		}

		public String getAvgGrade() {
			return avgGrade;
		}

		public void setAvgGrade(String avgGrade) {
			this.avgGrade = avgGrade;
		}

		public String getPlayTimes() {
			return playTimes;
		}

		public void setPlayTimes(String playTimes) {
			this.playTimes = playTimes;
		}

		public String getCommentTimes() {
			return commentTimes;
		}

		public void setCommentTimes(String commentTimes) {
			this.commentTimes = commentTimes;
		}

        /**
         * Pass-through accessors: the object that is set is the same one returned, shared with the
         * caller rather than copied.
         */
        public UploadValidate getUploadValidate() { return uploadValidate; }

        public void setUploadValidate(UploadValidate uploadValidate) { this.uploadValidate = uploadValidate; }

		/**
		 * Prints all twenty fields in declaration order; null fields show as null, and
		 * uploadValidate uses its own toString.
		 */
		@Override
		public String toString() {
			return "Video4AS [id=" + id + ", specialId=" + specialId + ", videoName=" + videoName + ", label=" + label
					+ ", videoFile=" + videoFile + ", videoCode=" + videoCode + ", recommend=" + recommend + ", status="
					+ status + ", videoImg=" + videoImg + ", description=" + description + ", uploadStatus="
					+ uploadStatus + ", createdBy=" + createdBy + ", createdDate=" + createdDate + ", deletedFlag="
					+ deletedFlag + ", praiseNumber=" + praiseNumber + ", gradeTimes=" + gradeTimes + ", avgGrade="
					+ avgGrade + ", playTimes=" + playTimes + ", commentTimes=" + commentTimes + ", uploadValidate="
					+ uploadValidate + "]";
		}

}
