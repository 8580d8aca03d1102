/*
 * A read-only comment on a user video. CtVideoCommentEntity extends it, so contest comments carry
 * exactly these fields.
 */
package cn.daldevik.latte.entity;

/**
 * 视频评论: a comment on a user video (mt). createdDate is epoch milliseconds as text.
 */
public class MtVideoCommentEntity {
	private String id;
	private String commentatorId;
	private String commentator;
	private String commentatorIcon;
	private String replyCommentator;
	private String content;
	/**
	 * This is text, so it must go through Long.parseLong before it can be formatted as a date.
	 */
	private String createdDate;

	public String getId() {
		return id;
	}

	public String getCommentatorId() {
		return commentatorId;
	}

	public String getCommentator() {
		return commentator;
	}

	public String getCommentatorIcon() {
		return commentatorIcon;
	}

	public String getReplyCommentator() {
		return replyCommentator;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedDate() {
		return createdDate;
	}
}
