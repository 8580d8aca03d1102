package cn.daldevik.latte.activity.mymessage;

/**
 * 好友消息: one row of FriendsAdapter (its text and date).
 */
public class FriendsMessage {
	private String content;
	private String date;

	public FriendsMessage(String content, String date) {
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
