/*
 * Holds one friend request or system message as it is stored in a row of NoticeManager's table.
 * The object is Serializable, so it can travel in the "notice" extra of the roster.subscribe and
 * action_sys_msg broadcasts.
 */
package cn.daldevik.latte.im.model;

import java.io.Serializable;

/**
 * 通知: a friend request or a system message, kept by NoticeManager. Sorted newest first.
 */
public class Notice implements Serializable, Comparable<Notice> {

	private static final long serialVersionUID = 1L;

	/** 系统消息 */
	public static final int SYS_MSG = 1;
	/** 好友请求 */
	public static final int ADD_FRIEND = 2;

	/** 未读 (a friend request not answered yet) */
	public static final int UNREAD = 1;

	/**
	 * This is the SQLite row id as a string; saveNotice sets it, and updateAddFriendStatus takes
	 * it back.
	 */
	private String id;
	private String title;
	private String content;
	private String from;
	private int noticeType;
	private int status;
	private String noticeTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	@Override
	public int compareTo(Notice other) {
		// A null time counts as "", so a notice without a time sorts after every notice that has
		// one.
		String a = noticeTime == null ? "" : noticeTime;
		String b = other.noticeTime == null ? "" : other.noticeTime;
		// The comparison is reversed, so later times come first. With the "yyyy-MM-dd HH:mm:ss"
		// text the services write, text order is time order: on the same day, 10:05:00 sorts
		// before 09:59:59.
		return b.compareTo(a);
	}
}
