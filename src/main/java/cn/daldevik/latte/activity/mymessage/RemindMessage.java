package cn.daldevik.latte.activity.mymessage;

/**
 * 提醒: one row of RemindAdapter (its text and date).
 */
public class RemindMessage {
	private String content;
	private String date;

	public RemindMessage(String content, String date) {
		this.content = content;
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
