package cn.daldevik.latte.widget;

/**
 * 配置: the single sign-on addresses, the QQ and WeChat app ids, and the session cookies the
 * app keeps while it runs.
 */
public class AppConfig {
	/** The single sign-on login page (CAS); the login screen's web view opens it. */
	public static final String SSO_URL = "https://www.service.example/sso/login?app=android";
	/** The address whose cookies (the CAS ticket-granting cookie among them) go with every app request. */
	public static final String SSO_SYNC_COOKIE_URL = "https://www.service.example/";

	public static final String QQ_appid = "1100000000";
	public static final String WX_appid = "wx0000000000000000";

	/** The cookie of the last request sent with the login session. */
	public static String LOGIN_COOKIE;
	/** The session cookie of the last captcha image, sent with the captcha and SMS checks. */
	public static String CODE_COOKIE;
}
