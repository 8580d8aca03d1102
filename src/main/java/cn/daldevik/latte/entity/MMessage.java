package cn.daldevik.latte.entity;

/**
 * 消息分类: one row of the message list (date, title and type, "1" system messages).
 */
public class MMessage {
	private String date;
	private String title;
	private String type;

	public MMessage(String date, String title, String type) {
		this.date = date;
		this.title = title;
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
