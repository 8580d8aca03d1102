/*
 * Walks the scores tab: after signing in and opening it, the test waits for the two category
 * groups and the hot scores and checks their names. It checks that a hot score starts its detail
 * with its y_id. A category opens a search screen whose list fills ten rows, then loads a second
 * page whose rows all stay in that category; a row opens the detail. The top search screen finds
 * scores by a typed keyword, opens a found one, and shows its empty view when nothing matches.
 * Each started screen is built by hand from the recorded intent, since Robolectric records starts
 * without running them.
 */
package cn.daldevik.latte.fragment.home;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperDetailActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperSearchActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperTopSearchActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scores tab (曲谱): the categories and hot scores; a category's scores and the search, each a
 * paged list whose rows open the score's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentMusicPaperTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void forgetTheSession() {
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void categoriesAndHotScoresOpenPagedListsAndTheDetail() throws Exception {
		LoginScreen.logIn("10001", "123456");
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		main.findViewById(R.id.rbFour).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.layout_bq);
		Wait.until("the categories and hot scores", 10000,
				() -> categories.getChildCount() == 2 && text(main, R.id.tv_hot_yuepu_name3).length() > 0);
		// Each category group is a ViewGroup of TextViews, and clicking one opens that category's
		// list.
		TextView piano = (TextView) ((ViewGroup) categories.getChildAt(0)).getChildAt(0);
		assertEquals("钢琴", piano.getText().toString());
		assertEquals("架子鼓", ((TextView) ((ViewGroup) categories.getChildAt(1)).getChildAt(3)).getText().toString());
		assertEquals("致爱丽丝", text(main, R.id.tv_hot_yuepu_name1));
		assertEquals("梁祝", text(main, R.id.tv_hot_yuepu_name2));
		main.findViewById(R.id.hot_yuepu_two).performClick();
		assertEquals("602", shadowOf(app).getNextStartedActivity().getStringExtra("y_id"));

		// A category: the piano scores, ten a page.
		piano.performClick();
		MusicPaperSearchActivity category = Robolectric.buildActivity(MusicPaperSearchActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		XListView scores = (XListView) category.findViewById(R.id.lv_search);
		// Ten rows is one full page; the second page is asked for only once it is there.
		Wait.until("page 1", 10000, () -> ListRows.count(scores) == 10);
		ListRows.loadMore(scores);
		Wait.until("page 2", 10000, () -> ListRows.count(scores) > 10);
		// Every row of both pages must belong to the chosen category.
		for (int i = 0; i < ListRows.count(scores); i++) {
			assertEquals("钢琴", text(ListRows.row(scores, i), R.id.tv_type));
		}
		ListRows.tap(scores, 1);
		// The second row of the category must open 卡农 with id 604.
		assertDetail("卡农", "604");

		// The search box: scores by name or composer; none found shows so.
		main.findViewById(R.id.ll_search).performClick();
		MusicPaperTopSearchActivity search = Robolectric.buildActivity(MusicPaperTopSearchActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		XListView found = (XListView) search.findViewById(R.id.lv_search);
		type(search, "久石让");
		Wait.until("the scores found", 10000, () -> found.getVisibility() == View.VISIBLE && ListRows.count(found) == 2);
		assertEquals("久石让", text(ListRows.row(found, 1), R.id.tv_author));
		ListRows.tap(found, 0);
		// No id is fixed here; the detail must show the name the tapped row showed.
		assertDetail(text(ListRows.row(found, 0), R.id.tv_title), null);
		type(search, "没有这首曲子");
		Wait.until("nothing found", 10000, () -> search.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
	}

	private static void type(MusicPaperTopSearchActivity search, String keyword) {
		EditText box = (EditText) search.findViewById(R.id.et_search);
		// The user's tap in the box (Robolectric keeps the screen's focus apart from the view's).
		shadowOf(search).setCurrentFocus(box);
		// Setting the text starts no search; the button press below does.
		box.setText(keyword);
		search.findViewById(R.id.btn_search).performClick();
	}

	/** The screen started last is the detail of this score (name, and id if given), and shows it. */
	private void assertDetail(String name, String id) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A null id skips the extra check, for rows whose id the test does not fix.
		if (id != null) {
			assertEquals(id, intent.getStringExtra("y_id"));
		}
		// The detail is built from the started intent and passes once its name view shows the
		// expected name.
		MusicPaperDetailActivity detail = Robolectric.buildActivity(MusicPaperDetailActivity.class, intent).setup().get();
		Wait.until("the detail of " + name, 10000, () -> name.equals(text(detail, R.id.tv_name)));
	}
}
