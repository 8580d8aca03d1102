/*
 * Tests the fans list and the following list. The accounts and follow relations are set up
 * directly on the server through RegisterStub, and each screen is then opened from a real login.
 * Fans are loaded ten to a page, and tapping the footer loads the eleventh. Each row's button text
 * shows the relation, and tapping it changes the relation on the server; judge reads the result
 * back from judgestatus.do. Rows are found by user id through position and rebuilt by row, and
 * tapping a row must start OthersCenterActivity for that user.
 */
package cn.daldevik.latte.activity.myhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.Attention;
import cn.daldevik.latte.entity.Fans;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.XListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My fans (MyFansActivity) and the users I follow (MyfocusinfoActivity): paged lists whose row
 * button follows or unfollows and says what the server answers, and whose rows open the user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFansActivityTest {

	private static final String PASSWORD = "123456";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		// Disconnects the shared chat connection manager so no connection carries into the next
		// test.
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void fansAndFollowingArePagedAndTheirButtonsFollowAndUnfollow() throws Exception {
		String me = RegisterStub.newUser(PASSWORD);
		String myCookie = RegisterStub.login(me, PASSWORD);
		String myId = RegisterStub.user(myCookie).getString("id");
		// Eleven fans are one more than the first page of ten, so the test needs a second page
		// load.
		String[] fans = new String[11];
		for (int i = 0; i < fans.length; i++) {
			String fan = RegisterStub.login(RegisterStub.newUser(PASSWORD), PASSWORD);
			fans[i] = RegisterStub.user(fan).getString("id");
			// Each new user follows me, which makes them one of my fans.
			RegisterStub.post("/app/sn/focusinfo/add.do", fan, "id=" + myId);
		}
		RegisterStub.post("/app/sn/focusinfo/add.do", myCookie, "id=" + fans[0]);
		RegisterStub.post("/app/sn/focusinfo/add.do", myCookie, "id=20001");
		Activity login = LoginScreen.logIn(me, PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));

		MyFansActivity.launch(login);
		Activity fansScreen = Robolectric.buildActivity(MyFansActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		XListView fansList = (XListView) fansScreen.findViewById(R.id.lv_fans);
		Wait.until("the first page of fans", 10000, () -> ListRows.count(fansList) == 10);
		// The last adapter item is the XListView footer. Clicking its content view asks for the
		// next page.
		View footer = fansList.getAdapter().getView(fansList.getAdapter().getCount() - 1, null, fansList);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// Moves the main looper clock on by two seconds so delayed tasks from the load-more click
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Once the second page arrives, all eleven fans are listed.
		Wait.until("the second page", 10000, () -> ListRows.count(fansList) == 11);

		assertEquals("互相关注", button(row(fansList, fans[0])).getText().toString());
		View second = row(fansList, fans[1]);
		assertEquals("关注", button(second).getText().toString());
		button(second).performClick();
		Wait.until("followed back", 10000, () -> "互相关注".equals(button(second).getText().toString()));
		// The row is rebuilt from the adapter, so the new text must come from the item data, not
		// just the view that was tapped.
		assertEquals("互相关注", button(row(fansList, fans[1])).getText().toString()); // the row drawn again
		// judgestatus code 3 means each follows the other. After the unfollow it drops to 2,
		// meaning only the fan follows me.
		assertEquals("3", judge(myCookie, fans[1]));
		button(second).performClick();
		Wait.until("unfollowed", 10000, () -> "关注".equals(button(second).getText().toString()));
		assertEquals("2", judge(myCookie, fans[1]));
		assertOpensThePageOf(fansList, second, fans[1]);

		MyfocusinfoActivity.launch(login);
		Activity followingScreen = Robolectric.buildActivity(MyfocusinfoActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		XListView following = (XListView) followingScreen.findViewById(R.id.lv_fans);
		// The following list has two rows: fans[0] and "20001".
		Wait.until("the users I follow", 10000, () -> ListRows.count(following) == 2);
		assertEquals("互相关注", button(row(following, fans[0])).getText().toString());
		View lecturer = row(following, "20001");
		assertEquals("已关注", button(lecturer).getText().toString());
		button(lecturer).performClick();
		Wait.until("unfollowed", 10000, () -> "关注".equals(button(lecturer).getText().toString()));
		// Code 0: no follow either way after the unfollow.
		assertEquals("0", judge(myCookie, "20001"));
		assertOpensThePageOf(following, lecturer, "20001");
	}

	@Test
	public void withoutFansTheListSaysThereIsNone() throws Exception {
		Activity login = LoginScreen.logIn(RegisterStub.newUser(PASSWORD), PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		MyFansActivity.launch(login);
		Activity fansScreen = Robolectric.buildActivity(MyFansActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		Wait.until("the no-data view", 10000, () -> fansScreen.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, fansScreen.findViewById(R.id.lv_fans).getVisibility());
	}

	/** The position in the list of the row of the user with this id. */
	private static int position(XListView list, String id) {
		// Skips the header and footer views and compares the id of each data item. Fans items are
		// matched by focus id, and every other item is read as Attention by its followed id.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			Object person = list.getAdapter().getItem(i);
			if (id.equals(person instanceof Fans ? ((Fans) person).getFocusId() : ((Attention) person).getByFocusId())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + id);
	}

	/** The row of the user with this id, as the list's adapter builds it. */
	private static View row(XListView list, String id) {
		// Builds a fresh row view for that position, with no recycled view.
		return list.getAdapter().getView(position(list, id), null, list);
	}

	private static TextView button(View row) {
		return (TextView) row.findViewById(R.id.tv_guanzhu);
	}

	private void assertOpensThePageOf(XListView list, View row, String id) {
		// Taps the row at its real position, with item id 0.
		list.performItemClick(row, position(list, id), 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OthersCenterActivity.class.getName(), next.getComponent().getClassName());
		// The user page learns whose page to show from the "user_id" extra.
		assertEquals(id, next.getStringExtra("user_id"));
	}

	/**
	 * Posts judgestatus.do with this login cookie about the other user and returns the "result"
	 * field of the JSON reply.
	 */
	private static String judge(String cookie, String other) throws Exception {
		return new JSONObject(RegisterStub.post("/app/sn/focusinfo/judgestatus.do", cookie, "id=" + other))
				.getString("result");
	}
}
