package cn.daldevik.latte.im.model;

/**
 * The IM account the backend hands out after the web login (im_account_keepalived.html):
 * userId is the XMPP user name, password its password.
 */
public class XMPPUser {

	public String userId;
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
