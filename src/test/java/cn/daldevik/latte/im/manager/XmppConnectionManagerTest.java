package cn.daldevik.latte.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.utils.StringUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppConnectionManagerTest {

	@Test
	public void aNewAccountLogsInWithTheAppsSettingsAndAWrongPasswordIsRefused() throws Exception {
		LoginConfig config = ImAccounts.newAccount("login");

		XMPPConnection connection = ImAccounts.login(config);
		assertTrue(connection.isAuthenticated());
		assertEquals(StringUtil.getJidByName(config.getUsername()), connection.getUser());
		XmppConnectionManager.getInstance().disconnect();
		assertFalse(connection.isConnected());

		config.setPassword("wrong");
		try {
			ImAccounts.login(config);
			fail("a wrong password must be refused");
		} catch (XMPPException e) {
			// refused
		}
		assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		XmppConnectionManager.getInstance().disconnect();
	}
}
