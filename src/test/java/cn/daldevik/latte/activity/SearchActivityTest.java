/*
 * Exercises SearchActivity for a signed-in user against the stub server. A keyword fills four
 * sections (users, courses, videos, scores), and each has a first-result link and a more link.
 * Each link's started screen and extras are read through StartedScreen.next(). The SearchDB
 * history is emptied before and after every test, and the main screen and the static HTTP client's
 * cookies are reset afterwards, so past keywords and the session cannot leak between tests. Other
 * tests cover an empty result, the invite mode started with IM_FLAG, and the live/recorded filter
 * popup of SearchCoursesActivity. The helpers tap rows by building each view from the adapter and
 * calling performItemClick.
 */
package cn.daldevik.latte.activity;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.search.SearchCoursesActivity;
import cn.daldevik.latte.db.SearchDB;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperSearchActivity1;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.MainScreen;
import cn.daldevik.latte.support.StartedScreen;
import cn.daldevik.latte.support.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Global search from the main screen: users, courses, videos and scores, the "more" lists, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchDB history;

	@Before
	public void noHistory() {
		history = SearchDB.getInstance(RuntimeEnvironment.getApplication());
		history.deleteData();
	}

	@After
	public void forgetTheSessionAndHistory() throws Exception {
		MainScreen.close();
		// HTTPCLIENT is static, so without clearing its cookies the login would carry into the
		// next test.
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
		history.deleteData();
	}

	@Test
	public void oneKeywordFindsUsersCoursesVideosAndScoresAndIsKeptInTheHistory() throws Exception {
		// Signs in as user 10001 and gives the main screen whose search bar starts the search
		// screen.
		MainActivity main = MainScreen.open("10001", "123456").get();
		main.findViewById(R.id.ll_search).performClick();
		// The search screen is built from the intent the application recorded for that click.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

		// Two searches leave two keywords in the history for the checks at the end; the second
		// leaves its results on screen.
		search(search, "钢琴");
		search(search, "小");
		AbsListView people = (AbsListView) search.findViewById(R.id.gv_person);
		assertEquals("李小明", name(people.getAdapter(), 0));
		assertEquals("王小红", name(people.getAdapter(), 1));
		clickItem(people, 0); // oneself
		// The signed-in user's own entry opens MyCenterActivity with an empty user_id; any other
		// user opens OthersCenterActivity with their id.
		assertEquals("MyCenterActivity user_id=", StartedScreen.next());
		clickItem(people, 1);
		assertEquals("OthersCenterActivity user_id=10002", StartedScreen.next());
		assertEquals("小提琴一对一启蒙", text(search, R.id.tv_otoone));
		assertEquals(View.GONE, search.findViewById(R.id.layout_searchcltwo).getVisibility()); // one course only
		search.findViewById(R.id.layout_searchclone).performClick();
		assertEquals("OneDetailNoBuyActivity from_oto_ID=302", StartedScreen.next());
		assertEquals("#我是MT#小提琴练习 梁祝片段", text(search, R.id.tv_anameone));
		search.findViewById(R.id.layout_video_one).performClick();
		assertEquals("FoundDetailPlayActivity key_video_id=702", StartedScreen.next());
		clickItem((ListView) search.findViewById(R.id.lv_yp), 0);
		assertEquals("MusicPaperDetailActivity y_id=602", StartedScreen.next());

		search.findViewById(R.id.layout_courses).performClick();
		assertEquals("SearchCoursesActivity keywrod=小", StartedScreen.next());
		search.findViewById(R.id.layout_users).performClick();
		assertEquals("SearchUsersActivity keywrod=小", StartedScreen.next());
		search.findViewById(R.id.layout_video).performClick();
		assertEquals("SearchVideoActivity keywrod=小", StartedScreen.next());
		search.findViewById(R.id.layout_yuepu).performClick();
		// peek leaves the intent queued, so StartedScreen.next can still consume it while this
		// copy builds the scores screen.
		Intent moreScores = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("MusicPaperSearchActivity1 key_word=小", StartedScreen.next());
		// the scores counted are the ones listed (梁祝 by its category 小提琴)
		ListView scores = (ListView) Robolectric.buildActivity(MusicPaperSearchActivity1.class, moreScores).setup().get()
				.findViewById(R.id.lv_search);
		// Up to 10000 ms for the scores screen to list 4 rows; the search screen's count line must
		// report the same 4.
		Wait.until("the scores listed", 10000, () -> ListRows.count(scores) == 4);
		assertEquals("查询到4条记录", text(search, R.id.tv_jlthree));

		search(search, "钢琴"); // searched before: kept once
		((EditText) search.findViewById(R.id.et_search)).setText("");
		ListView past = (ListView) search.findViewById(R.id.lv_lishi);
		assertEquals(View.VISIBLE, past.getVisibility());
		// The repeated keyword stays a single entry, after the second keyword.
		assertEquals(2, past.getAdapter().getCount());
		assertEquals("小", historyText(past, 0));
		assertEquals("钢琴", historyText(past, 1));
		// Tapping an entry puts its word back in the box and searches again, so the results layout
		// returns with that keyword's courses.
		clickItem(past, 1);
		assertEquals("钢琴", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
		Wait.until("the results again", 10000, () -> search.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		assertEquals("钢琴一对一进阶", text(search, R.id.tv_otoone));
	}

	@Test
	public void nothingFoundSaysSoAndShowsTheHistory() throws Exception {
		// Only the session matters; the search screen is built without an intent.
		MainScreen.open("10001", "123456");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("没有这样的东西");
		search.findViewById(R.id.btn_search).performClick();
		Wait.until("the answer", 10000, () -> ShadowToast.showedToast("没有满足的条件 重新搜索"));
		assertEquals(View.GONE, search.findViewById(R.id.layout_search).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.lv_lishi).getVisibility());
		// After @Before's clear this is the only search, so its entry shows that even a search
		// with no results is recorded.
		assertEquals("没有这样的东西", history.queryWb().get(0).getNr());
	}

	@Test
	public void inviteModeShowsUsersOnly() throws Exception {
		// IM_FLAG opens the search as the add-friends screen, as the header label checked below
		// shows.
		SearchActivity.launch(MainScreen.open("10001", "123456").get(), SearchActivity.IM_FLAG);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals(search.getString(R.string.addFriends), text(search, R.id.tv_search_people));
		search(search, "小");
		// In this mode only the users section stays visible, and its more link passes
		// action_im_flag=im along with the keyword.
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_two).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.layout_one).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.layout_three).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.layout_four).getVisibility());
		search.findViewById(R.id.layout_users).performClick();
		assertEquals("SearchUsersActivity action_im_flag=im keywrod=小", StartedScreen.next());
	}

	@Test
	public void theCoursesFoundFilterToLiveOrRecordedAndBackToAll() throws Exception {
		SearchCoursesActivity.launch(MainScreen.open("10001", "123456").get(), "钢琴");
		SearchCoursesActivity courses = Robolectric.buildActivity(SearchCoursesActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) courses.findViewById(R.id.lv_courses);
		// Three courses for the keyword; the live filter narrows to one, the recorded filter to
		// one, and the all filter brings back three.
		Wait.until("the courses", 10000, () -> ListRows.count(list) == 3);
		filter(courses, R.id.tvks);
		assertEquals(1, ListRows.count(list));
		clickItem(list, 1);
		assertEquals("OpDetailNoBuyActivity to_opencl_id=403", StartedScreen.next());
		filter(courses, R.id.tvjb);
		assertEquals(1, ListRows.count(list));
		clickItem(list, 1);
		assertEquals("ReDetailNoBuyActivity to_record_id=501", StartedScreen.next());
		filter(courses, R.id.tvyy);
		assertEquals(3, ListRows.count(list));
	}

	/**
	 * Opens the filter popup from the nav button, taps the chosen option and checks that the popup
	 * showed and then closed, so each filter is a full round trip.
	 */
	private static void filter(SearchCoursesActivity courses, int choice) {
		courses.findViewById(R.id.nav_right_img).performClick();
		// The latest popup is the one the nav click just showed.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(choice).performClick();
		assertTrue(!pop.isShowing());
	}

	/** Types the keyword and taps 搜索, then waits for the results. */
	private static void search(SearchActivity search, String keyword) throws Exception {
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		TextView button = (TextView) search.findViewById(R.id.btn_search);
		// Checking the label first makes the test fail here if the button does not show the search
		// text.
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		// Results count as shown once layout_search is visible; the wait allows 10000 ms.
		Wait.until("the results for " + keyword, 10000,
				() -> search.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
	}

	private static void clickItem(AbsListView list, int position) {
		// The row is built from the adapter rather than looked up among the list's children, and
		// the click carries the adapter's own id for that position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static String name(Adapter adapter, int i) {
		return ((TextView) adapter.getView(i, null, null).findViewById(R.id.tv_name)).getText().toString();
	}

	private static String historyText(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvHistoryName)).getText().toString();
	}
}
