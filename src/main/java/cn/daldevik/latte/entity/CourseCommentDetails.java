/*
 * A reply's id, text and author name. KcPlAdapter shows each reply as "author：text" under its
 * comment.
 */
package cn.daldevik.latte.entity;

/**
 * 评论回复: one reply to a course comment.
 */
public class CourseCommentDetails {
	private String id;
	private String content;
	private String commentator;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
