package cn.daldevik.latte.im;

import cn.daldevik.latte.activity.ActivitySupport;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;

/**
 * Test accounts on the chat server the build runs (stubs/xmpp): each is new (a unique name, made
 * by in-band registration) and logs in the way the app does, through XmppConnectionManager with
 * the settings ActivitySupport builds.
 */
public class ImAccounts {

	public static final String PASSWORD = "pw123456";

	/** A new account; its LoginConfig holds the user name and password. */
	public static LoginConfig newAccount(String prefix) throws Exception {
		LoginConfig config = Robolectric.buildActivity(ActivitySupport.class).setup().get().getLoginConfig();
		String user = prefix + Long.toString(System.nanoTime(), 36);
		XMPPConnection connection = XmppConnectionManager.getInstance().init(config);
		connection.connect();
		connection.getAccountManager().createAccount(user, PASSWORD);
		connection.disconnect();
		config.setUsername(user);
		config.setPassword(PASSWORD);
		return config;
	}

	/** Logs a user in on a connection of its own, beside the app's (XmppConnectionManager keeps the app's). */
	public static XMPPConnection apart(String user, String password) throws Exception {
		LoginConfig config = Robolectric.buildActivity(ActivitySupport.class).setup().get().getLoginConfig();
		ConnectionConfiguration settings = new ConnectionConfiguration(config.getXmppHost(), config.getXmppPort(),
				config.getXmppServiceName());
		settings.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(settings);
		connection.connect();
		connection.login(user, password, "apart");
		return connection;
	}

	/** Logs the account in; the connection is then XmppConnectionManager's. */
	public static XMPPConnection login(LoginConfig config) throws Exception {
		XMPPConnection connection = XmppConnectionManager.getInstance().init(config);
		connection.connect();
		connection.login(config.getUsername(), config.getPassword(), XmppConnectionManager.RESOURCE);
		return connection;
	}
}
