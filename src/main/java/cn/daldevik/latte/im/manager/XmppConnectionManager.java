package cn.daldevik.latte.im.manager;

import cn.daldevik.latte.im.model.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP连接管理: holds the one Smack connection of the app. init builds it from the login settings
 * (host, port, service name); LoginTask connects and logs in on it, and every other part of the
 * app reaches it through getConnection().
 */
public class XmppConnectionManager {

	/** Every session of the app logs in with this resource (see StringUtil.getJidByName). */
	public static final String RESOURCE = "ft";

	private static XmppConnectionManager xmppConnectionManager = new XmppConnectionManager();

	private XMPPConnection connection;
	private LoginConfig loginConfig;

	private XmppConnectionManager() {
	}

	public static XmppConnectionManager getInstance() {
		return xmppConnectionManager;
	}

	/**
	 * Builds a new, not yet connected connection for these settings. A connection built before is
	 * left as it is.
	 */
	public XMPPConnection init(LoginConfig loginConfig) {
		this.loginConfig = loginConfig;
		ConnectionConfiguration config = new ConnectionConfiguration(loginConfig.getXmppHost(),
				loginConfig.getXmppPort(), loginConfig.getXmppServiceName());
		// the chat server here is reached on loopback, without TLS
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// ReConnectService reconnects when the network comes back
		config.setReconnectionAllowed(false);
		// IMContactService sends the presence once it listens, so that the friend requests the server
		// hands on at the first presence reach the message centre, not Smack's accept-all roster
		config.setSendPresence(false);
		connection = new XMPPConnection(config);
		return connection;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/** The settings of the last init: ReConnectService logs in again with them. */
	public LoginConfig getLoginConfig() {
		return loginConfig;
	}

	public void disconnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
}
