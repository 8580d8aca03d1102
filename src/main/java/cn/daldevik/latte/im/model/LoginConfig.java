/*
 * Holds the server address and account details for one XMPP login. LoginTask hands an instance to
 * XmppConnectionManager.init and then logs in with its user name and password. ReConnectService
 * later logs in again with the same instance.
 */
package cn.daldevik.latte.im.model;

/**
 * XMPP login settings: the server (host, port, service name, from the xmpp_* resources) and the
 * account with the user's choices (remember, auto-login, log in invisible).
 */
public class LoginConfig {

	private String xmppHost;
	/**
	 * init unboxes this into the connection configuration, so it has to be set before init is
	 * called.
	 */
	private Integer xmppPort;
	private String xmppServiceName;
	/**
	 * This is passed to login together with the resource XmppConnectionManager.RESOURCE, so the
	 * session's address is username/ft.
	 */
	private String username;
	private String password;
	private boolean isRemember;
	private boolean isAutoLogin;
	private boolean isNovisible;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public Integer getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(Integer xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public void setNovisible(boolean isNovisible) {
		this.isNovisible = isNovisible;
	}
}
