package cn.daldevik.latte.im.model;

import org.json.JSONObject;

/**
 * 聊天消息. In a one-to-one chat the content is the JSON body ({"msg":..,"msgtype":1}) and msgType
 * tells received (0) from sent (1); in a class room the content is the text and type tells another
 * member's (0) from mine (1).
 */
public class IMMessage {

	public static final int RECEIVE = 0;
	public static final int SEND = 1;

	private String content;
	private String time;
	private String fromSubJid;
	private int type;
	private int msgType;

	/** 房间里发言人的头像 */
	public String icon_form;
	/** 房间里发言人的名字 */
	public String name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The text of a body {"msg":..,"msgtype":..}; any other body as it is. */
	public static String textOf(String body) {
		try {
			return new JSONObject(body).getString("msg");
		} catch (Exception e) {
			return body;
		}
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
