/*
 * Logs in through the login screen, then opens the recorded, live and one-to-one course list
 * screens in turn and waits for each to show the backend's rows. On the recorded list it taps the
 * load-more footer twice. The first tap takes the list from 10 rows to 12. The second adds none,
 * and the footer then says all is loaded. A tap on a row must open a detail screen carrying the
 * course's id, which StartedScreen.next reports as a string.
 */
package cn.daldevik.latte.fragment.home.mycourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.StartedScreen;
import cn.daldevik.latte.support.Wait;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full course lists the home page's "more" opens: recorded, live and one-to-one, paged. */
@RunWith(RobolectricTestRunner.class)
public class CourseListsTest {

	@After
	public void forgetTheSession() {
		// HTTPCLIENT is static, so without this its cookies would carry this test's login into the
		// next test.
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theListsPageWithLoadMoreAndOpenTheirCourses() throws Exception {
		LoginScreen.logIn("10001", "123456"); // the lists are reached after the login
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// Takes the screen the login opened, so that the later next calls report the screens the
		// row taps open.
		StartedScreen.next();
		RecordActivity recorded = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView list = (ListView) recorded.findViewById(R.id.kc_recorded);
		Wait.until("the first page", 10000, () -> rows(list) == 10);
		recorded.findViewById(R.id.xlistview_footer_content).performClick(); // load more
		// Advances the main looper's clock so that the page request the click posted with a delay
		// goes out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Wait.until("the second page", 10000, () -> rows(list) == 12);
		recorded.findViewById(R.id.xlistview_footer_content).performClick(); // the last page: no more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(12, rows(list));
		assertEquals("已全部加载", ((TextView) recorded.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
		// Row 11 is the twelfth row, the last of the two rows the second page added.
		clickRow(list, 11);
		assertEquals("ReDetailNoBuyActivity to_record_id=512", StartedScreen.next());

		assertFirstRowOpens(OpenClActivity.class, R.id.kc_opencl, 5, "OpDetailNoBuyActivity to_opencl_id=401");
		assertFirstRowOpens(OneToOneActivity.class, R.id.kc_oto, 3, "OneDetailNoBuyActivity from_oto_ID=301");
	}

	private static void assertFirstRowOpens(Class<? extends Activity> screen, int listId, int count, String opens)
			throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(listId);
		Wait.until(screen.getSimpleName(), 10000, () -> rows(list) == count);
		clickRow(list, 0);
		assertEquals(opens, StartedScreen.next());
	}

	private static int rows(ListView list) {
		// The footer makes the list wrap its adapter, and the wrapped adapter's count leaves the
		// header and footer rows out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps a course row (0 the first course) as the list would. */
	private static void clickRow(ListView list, int row) {
		// performItemClick counts header rows, so with one header, course 0 is at position 1.
		int position = row + list.getHeaderViewsCount();
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
	}
}
