/*
 * Checks a score's detail screen for a newly registered user. open() launches the detail of score
 * 601 and waits for its name and four chapter views, titles and page grids alternating. The test
 * checks the data and the pages per chapter, and that a thumbnail loads as a bitmap 32 pixels
 * wide. It likes the score, sees the count rise to 3 on this and a fresh screen, then likes again
 * to take it back. The second chapter's one page shows as page 3 of 3. Paging back goes into the
 * first chapter, and a recreated screen loads its page image again.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.sso.HttpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A score's detail: its data and chapters, liking it, and paging through all its pages. */
@RunWith(RobolectricTestRunner.class)
public class MusicPaperDetailActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void forgetTheSession() {
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void aLikeCountsOnceAndThePagesRunThroughEveryChapter() throws Exception {
		// A new user, so the count starts from the two earlier likes and this like adds one.
		LoginActivity login = LoginScreen.logIn(RegisterStub.newUser("abc123"), "abc123");
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		MusicPaperDetailActivity detail = open(login);
		assertEquals("贝多芬", text(detail, R.id.tv_author));
		assertEquals("钢琴", text(detail, R.id.tv_type));
		assertEquals("2", text(detail, R.id.tv_pcount));
		// Children alternate title and grid: 0 and 2 are chapter names, 1 and 3 their page grids.
		LinearLayout chapters = (LinearLayout) detail.findViewById(R.id.dt_relayout);
		assertEquals("第一乐章", ((TextView) chapters.getChildAt(0)).getText().toString());
		assertEquals("第二乐章", ((TextView) chapters.getChildAt(2)).getText().toString());
		GridView second = (GridView) chapters.getChildAt(3);
		assertEquals(2, ((GridView) chapters.getChildAt(1)).getAdapter().getCount());
		assertEquals(1, second.getAdapter().getCount());
		ImageView thumbnail = (ImageView) second.getAdapter().getView(0, null, second).findViewById(R.id.iv_img);
		// Waits for the drawable to be a bitmap 32 pixels wide, the width the loaded thumbnail
		// has.
		Wait.until("the thumbnail", 10000, () -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 32);

		detail.findViewById(R.id.layout_like).performClick();
		Wait.until("the like", 10000, () -> "3".equals(text(detail, R.id.tv_pcount)));
		// A second, fresh detail screen must also show 3, so the like outlived the first screen.
		assertEquals("3", text(open(login), R.id.tv_pcount));
		detail.findViewById(R.id.layout_like).performClick();
		Wait.until("the like taken back", 10000, () -> "2".equals(text(detail, R.id.tv_pcount)));

		// Clicks the only page of chapter two, which is the score's third and last page.
		second.performItemClick(null, 0, 0);
		ActivityController<MusicPaperShowActivity> shown = Robolectric.buildActivity(MusicPaperShowActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		MusicPaperShowActivity pages = shown.get();
		assertEquals("3/3", text(pages, R.id.tv_page));
		assertEquals("第二乐章", text(pages, R.id.tv_title));
		((ViewPager) pages.findViewById(R.id.yp_pager)).setCurrentItem(1);
		Wait.idleFor(100);
		assertEquals("2/3", text(pages, R.id.tv_page));
		assertEquals("第一乐章", text(pages, R.id.tv_title));

		shown.recreate(); // a rotation: the system makes the pages again
		ViewPager pager = (ViewPager) shown.get().findViewById(R.id.yp_pager);
		// Waits for the recreated pager's first child to show a bitmap, so page images load again
		// after recreation.
		Wait.until("the page again", 10000, () -> ((ImageView) pager.getChildAt(0).findViewById(R.id.iv_qp))
				.getDrawable() instanceof BitmapDrawable);
	}

	/** 致爱丽丝 (two chapters of 2 and 1 pages, liked by two users), once loaded. */
	private MusicPaperDetailActivity open(LoginActivity from) throws Exception {
		// launch starts the detail from the given activity; the test then builds it from the
		// recorded intent.
		MusicPaperDetailActivity.launch(from, "601");
		MusicPaperDetailActivity detail = Robolectric.buildActivity(MusicPaperDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Wait.until("the score", 10000, () -> "致爱丽丝".equals(text(detail, R.id.tv_name))
				&& ((LinearLayout) detail.findViewById(R.id.dt_relayout)).getChildCount() == 4);
		return detail;
	}
}
