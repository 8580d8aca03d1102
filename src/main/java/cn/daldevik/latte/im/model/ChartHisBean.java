package cn.daldevik.latte.im.model;

/**
 * 最近联系人: one contact of the chat history with the last message and the unread count.
 */
public class ChartHisBean {

	private String from;
	private String content;
	private String noticeTime;
	private Integer noticeSum;

	/** The contact's bare jid. */
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/** The last message's body. */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	/** Messages from this contact not read yet. */
	public Integer getNoticeSum() {
		return noticeSum;
	}

	public void setNoticeSum(Integer noticeSum) {
		this.noticeSum = noticeSum;
	}
}
