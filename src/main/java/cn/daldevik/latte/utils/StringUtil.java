package cn.daldevik.latte.utils;

import cn.daldevik.latte.R;
import cn.daldevik.latte.widget.FTApplication;

/**
 * 字符串工具. A user's JID is "<user id>@<XMPP service name>/ft": every app session logs in
 * with the resource "ft", which is why callers that need the bare JID drop the last three
 * characters.
 */
public class StringUtil {
	/** The XMPP service name, when no FTApplication is running to read R.string.xmpp_service_name. */
	private static final String XMPP_SERVICE_NAME = "im.latte.example";
	private static final String XMPP_RESOURCE = "/ft";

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
		FTApplication app = FTApplication.getInstance();
		String service = app != null ? app.getString(R.string.xmpp_service_name) : XMPP_SERVICE_NAME;
		return name + "@" + service + XMPP_RESOURCE;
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
