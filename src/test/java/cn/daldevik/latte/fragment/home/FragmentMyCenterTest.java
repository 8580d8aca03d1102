/*
 * Checks the 我的 tab against a freshly registered user. Through RegisterStub it creates the user,
 * publishes eleven videos and has a second new user follow it. It then signs in through the login
 * screen and opens the tab. It waits for the profile and checks sex, the hidden province and the
 * fan and follow counts. It sees the first ten videos, taps the list footer and waits for the
 * eleventh. Each button is then clicked and the started activity's class checked; @After
 * disconnects the XmppConnectionManager connection.
 */
package cn.daldevik.latte.fragment.home;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.SettingActivity;
import cn.daldevik.latte.activity.myhomepage.InfoUpdateActivity;
import cn.daldevik.latte.activity.myhomepage.MyFansActivity;
import cn.daldevik.latte.activity.myhomepage.MyfocusinfoActivity;
import cn.daldevik.latte.activity.mysubject.MySubjectActivity;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.XListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's 我的 tab (FragmentMyCenter): the profile, the user's videos a page at a time, the buttons. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMyCenterTest {

	private static final String PASSWORD = "123456";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void theTabShowsTheProfileAndPagedVideosAndItsButtonsOpenTheirScreens() throws Exception {
		// a new student with eleven videos and one fan
		String phone = RegisterStub.newUser(PASSWORD);
		// The returned cookie is this user's session for the server calls below.
		String cookie = RegisterStub.login(phone, PASSWORD);
		String id = RegisterStub.user(cookie).getString("id");
		for (int i = 1; i <= 11; i++) {
			RegisterStub.publishVideo(cookie, "练习" + i);
		}
		// A second new user follows the first, giving the one fan the tab must count.
		RegisterStub.post("/app/sn/focusinfo/add.do", RegisterStub.login(RegisterStub.newUser(PASSWORD), PASSWORD),
				"id=" + id);

		LoginScreen.logIn(phone, PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		main.findViewById(R.id.rbSix).performClick();
		// The fragment may not exist right after the tab click, so a null view from centre() is
		// allowed while waiting.
		Wait.until("my profile", 10000, () -> centre(main) != null && phone.equals(text(centre(main), R.id.tv_name)));
		View centre = centre(main);
		assertEquals("男", text(centre, R.id.tv_sex));
		assertEquals(View.GONE, centre.findViewById(R.id.tv_province).getVisibility());
		assertEquals("1", text(centre, R.id.tv_fans));
		assertEquals("0", text(centre, R.id.tv_guanzhu));

		XListView videos = (XListView) centre.findViewById(R.id.lv_video);
		Wait.until("the first page of videos", 10000, () -> rows(videos) == 10);
		ListAdapter list = videos.getAdapter();
		// The footer is the adapter's last view; clicking its content asks for the next page.
		list.getView(list.getCount() - 1, null, videos).findViewById(R.id.xlistview_footer_content).performClick();
		// Moves the looper clock on a second for work the load-more click posts with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until("the second page", 10000, () -> rows(videos) == 11);

		assertOpens(centre, R.id.nav_right_img, SettingActivity.class);
		// The edit screen must receive the signed-in user's data, so its id must match the one the
		// server gave.
		assertEquals(id, ((UserInfo) assertOpens(centre, R.id.layout_updateinfo, InfoUpdateActivity.class)
				.getSerializableExtra("for_userinfo")).getId());
		assertOpens(centre, R.id.tv_course, MySubjectActivity.class);
		assertOpens(centre, R.id.layout_upload, MyUploadActivity.class);
		// a count opens its list as the rest of its button does
		assertOpens(centre, R.id.tv_fans, MyFansActivity.class);
		assertOpens(centre, R.id.layout_guanzhu, MyfocusinfoActivity.class);
	}

	private static View centre(MainActivity main) {
		FragmentMyCenter tab = (FragmentMyCenter) main.getSupportFragmentManager().findFragmentByTag("FragmentMyCenter");
		// Null until a fragment has been added under this tag.
		return tab == null ? null : tab.getView();
	}

	/** The text of a view of the tab, null while it is not there (the profile comes with the list). */

	private static int rows(XListView list) {
		// Header and footer views sit in the adapter too; subtracting them leaves only videos, and
		// a missing adapter counts as zero.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private android.content.Intent assertOpens(View parent, int button, Class<?> screen) {
		// Clearing first means the intent read next is the one this click started, not one left by
		// an earlier click.
		shadowOf(app).clearNextStartedActivities();
		parent.findViewById(button).performClick();
		android.content.Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
