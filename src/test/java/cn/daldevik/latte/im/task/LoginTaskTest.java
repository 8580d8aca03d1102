/*
 * Logs a new account in, then runs LoginTask for the same user with a wrong password and waits for
 * the task to finish. The refused login must leave the manager's new connection unauthenticated
 * and close the earlier connection. It must also toast the invalid name or password message and
 * open no screen.
 */
package cn.daldevik.latte.im.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.support.Wait;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat login's refusal (its success is LoginActivityTest's): a wrong password, after an earlier session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	@Test
	public void aWrongPasswordIsRefusedAndTheEarlierConnectionClosed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginConfig config = ImAccounts.newAccount("login");
		XMPPConnection earlier = ImAccounts.login(config);

		// Same account as before, so only the password makes this login fail.
		config.setPassword("wrong");
		LoginTask task = new LoginTask(app, config);
		task.execute();
		// AsyncTask becomes FINISHED only after onPostExecute has run, so the toast has already
		// been shown by then.
		Wait.until("the login", 10000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		assertFalse(earlier.isConnected());
		assertEquals(app.getString(R.string.message_invalid_username_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
