package cn.daldevik.latte.im.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	@Test
	public void aNewAccountLogsInAndOpensTheMainScreenAndAWrongPasswordIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginConfig config = ImAccounts.newAccount("login");

		run(new LoginTask(app, config));
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		assertTrue(connection.isAuthenticated());
		assertEquals(StringUtil.getJidByName(config.getUsername()), connection.getUser());
		List<String> services = new ArrayList<String>();
		for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
			services.add(s.getComponent().getClassName());
		}
		assertTrue(services.contains(IMChatService.class.getName()));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		config.setPassword("wrong");
		run(new LoginTask(app, config));
		assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		assertFalse(connection.isConnected());
		assertEquals(app.getString(R.string.message_invalid_username_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static void run(LoginTask task) throws InterruptedException {
		task.execute();
		for (int i = 0; i < 100 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
