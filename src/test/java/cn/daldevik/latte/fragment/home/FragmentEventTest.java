/*
 * Checks the contests page of the main screen. After signing in it waits for three rows and checks
 * the list shows no load-more footer. It clicks the enter button of one row and the icon of
 * another, checking which web screen each starts. Then it refreshes and checks the list holds
 * three rows again rather than six. The helpers read rows through the HeaderViewListAdapter the
 * ListView wraps around the page's adapter, so header and footer views are not counted.
 */
package cn.daldevik.latte.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.MainScreen;
import cn.daldevik.latte.support.StartedScreen;
import cn.daldevik.latte.support.Wait;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contests page of the main screen: the paged list, its refresh, and a contest opening its page. */
@RunWith(RobolectricTestRunner.class)
public class FragmentEventTest {

	@After
	public void forgetTheSession() throws Exception {
		MainScreen.close();
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theContestsListOpensEachContestsPage() throws Exception {
		FragmentEvent events = MainScreen.page(MainScreen.open("10001", "123456").get(), FragmentEvent.class);
		ListView list = (ListView) events.getView().findViewById(R.id.lv_event_home);
		Wait.until("the contests", 10000, () -> rows(list) == 3);
		// one page only: no "more" at the end
		assertEquals(View.GONE, events.getView().findViewById(R.id.xlistview_footer_content).getVisibility());

		row(list, 0).findViewById(R.id.btn_event_enter).performClick();
		assertEquals("EventWebActivity eventId=1 title=少儿器乐大赛 url=http://www.lessons.example/ct/m/k12/index_1.html",
				StartedScreen.next());
		row(list, 1).findViewById(R.id.img_event_icon).performClick();
		assertEquals("FoundWebGroupActivity title=华中音乐学院器乐大赛 "
				+ "url=http://www.app-host.example/ct/wap/hzy/index.html?competitionId=7", StartedScreen.next());

		events.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Extra idle time lets a late response land before counting, so a refresh that appended
		// would show 6 rows here.
		Wait.idleFor(1000);
		assertEquals(3, rows(list)); // the first page again, not added to the old one
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		// Builds the row view fresh from the wrapped adapter; clicks on its children run the
		// listeners the adapter set.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}
}
