package cn.daldevik.latte.utils;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.widget.FTApplication;

/**
 * 字符串工具. A user's JID is "<user id>@<XMPP service name>/ft": every app session logs in
 * with the resource "ft", which is why callers that need the bare JID drop the last three
 * characters.
 */
public class StringUtil {
	/** True for null and for text that is empty or only blanks. */
	public static boolean isNullWithTrim(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True for null and "". */
	public static boolean empty(String str) {
		return str == null || str.length() == 0;
	}

	/** True for null and "". */
	public static boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	public static String getJidByName(String name) {
		return name + "@" + FTApplication.getInstance().getString(R.string.xmpp_service_name) + "/"
				+ XmppConnectionManager.RESOURCE;
	}

	/** The user part of a JID: the text before '@', or the whole text when there is none. */
	public static String getUserNameByJid(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}
}
