package cn.daldevik.latte.activity.mymessage;

/**
 * 系统消息: one row of SystemAdapter (its text and date).
 */
public class SystemMessage {
	private String content;
	private String date;

	public SystemMessage(String content, String date) {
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
