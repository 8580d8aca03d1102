/*
 * Holds one course comment with its author, the author's picture name, the date and the replies
 * below it. KcPlAdapter shows createdDate exactly as stored and loads the picture from
 * BaseRequest.IMG_USERINFO plus commentatorIcon.
 */
package cn.daldevik.latte.entity;

import java.util.List;

/**
 * 课程评论: a comment on a course with its replies.
 */
public class Discuss {
	private String id;
	private String courseId;
	private String content;
	private String commentator;
	private String commentatorIcon;
	private String createdDate;
	/**
	 * May be null or empty; KcPlAdapter then hides the reply area instead of adding views.
	 */
	private List<CourseCommentDetails> courseCommentDetails;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * courseId can be set but has no getter in this class.
	 */
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentator() {
		return commentator;
	}

	public void setCommentator(String commentator) {
		this.commentator = commentator;
	}

	public String getCommentatorIcon() {
		return commentatorIcon;
	}

	public void setCommentatorIcon(String commentatorIcon) {
		this.commentatorIcon = commentatorIcon;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public List<CourseCommentDetails> getCourseCommentDetails() {
		return courseCommentDetails;
	}

	public void setCourseCommentDetails(List<CourseCommentDetails> courseCommentDetails) {
		this.courseCommentDetails = courseCommentDetails;
	}
}
