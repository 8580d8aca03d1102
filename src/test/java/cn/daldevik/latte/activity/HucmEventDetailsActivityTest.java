/*
 * Tests HucmEventDetailsActivity as the university contest page opens it. openPage logs a user in
 * and starts EventWebActivity for contest 7 through its launcher. open calls playHZYCompetitorOpus
 * on the page's bridge and builds the screen from the intent that call starts. The first test
 * checks the shown fields, a vote and its refusal, a single reload of the page when it resumes,
 * and the WeChat share line. The screen controller, the static isEventWebReload flag and the
 * client's cookies are shared state, all reset after each test.
 */
package cn.daldevik.latte.activity;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A university contest's competitor (HucmEventDetailsActivity), opened from the contest page. */
@RunWith(RobolectricTestRunner.class)
public class HucmEventDetailsActivityTest {

	/**
	 * Set by open; the teardown ends its lifecycle.
	 */
	private ActivityController<HucmEventDetailsActivity> screen;

	@After
	public void closeAndForgetTheSession() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		// The flag is static, so it is reset to keep its value from carrying into the next test.
		HucmEventDetailsActivity.isEventWebReload = false;
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void aCompetitorShowsHisEntryTakesAVoteAndTheContestPageReloads() throws Exception {
		// openPage returns the controller, not the activity, so the test can pause and resume the
		// page later.
		ActivityController<EventWebActivity> page = openPage(RegisterStub.newUser("123456"));
		HucmEventDetailsActivity competitor = open(page.get(), 1001);
		assertEquals("肖邦 练习曲 周子涵 92分 华中音乐学院 钢琴系 2021级1班 技巧扎实，表现力强", text(competitor, R.id.nav_title_tv)
				+ " " + text(competitor, R.id.tv_name) + " " + text(competitor, R.id.tv_score) + " "
				+ text(competitor, R.id.tv_participatingUnits) + " " + text(competitor, R.id.tv_epartment) + " "
				+ text(competitor, R.id.tv_event_class) + " " + text(competitor, R.id.tv_comments));
		assertEquals("http://vod.service.example/ct/video/7/1001/1001.mp4",
				shadowOf((VideoView) competitor.findViewById(R.id.sf_play)).getVideoPath());
		assertEquals("投TA一票", text(competitor, R.id.btn_vote));
		// The starting count, with 票 removed.
		int votes = Integer.parseInt(text(competitor, R.id.tv_totalVote).replace("票", ""));

		competitor.findViewById(R.id.btn_vote).performClick();
		Wait.until("the vote counted", 10000, () -> text(competitor, R.id.tv_totalVote).equals((votes + 1) + "票"));
		assertTrue(ShadowToast.showedToast("投票成功"));
		// After a successful vote, the button text changes to 已投票.
		assertEquals("已投票", text(competitor, R.id.btn_vote));
		competitor.findViewById(R.id.btn_vote).performClick();
		Wait.until("the second vote refused", 10000, () -> ShadowToast.showedToast("您已投过票"));

		// Pausing and resuming the page after the vote must reload its WebView exactly once.
		page.pause().resume();
		assertEquals(1, shadowOf((WebView) page.get().findViewById(R.id.wb_event)).getReloadInvocations());

		competitor.findViewById(R.id.nav_right).performClick();
		// Counts the earlier share lines, so the wait below looks for exactly one more.
		int shared = ShadowLog.getLogsForTag("WXAPI").size();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_wx_p).performClick();
		Wait.until("WeChat's message", 5000, () -> ShadowLog.getLogsForTag("WXAPI").size() == shared + 1);
		List<ShadowLog.LogItem> wx = ShadowLog.getLogsForTag("WXAPI");
		// Cuts the thumb part off before comparing, so the check covers only the scene, URL, title
		// and description.
		assertEquals("sendReq refused, no WeChat client: scene=1"
				+ " url=http://www.vendor.example/ct/wap/hzy/competitor/load_1001_7.html title=高校强音荟"
				+ " description=他唱的太好了，我只能跪着转发\n分享自 @示例应用", wx.get(wx.size() - 1).msg.replaceAll(" thumb=.*", ""));
		// The cut-off thumb value is checked on its own: it must not be 0.
		assertFalse(wx.get(wx.size() - 1).msg.endsWith(" thumb=0"));
		competitor.findViewById(R.id.iv_recordcourse_start).performClick(); // pause: ends the progress thread
	}

	@Test
	public void aCompetitorWhoseVotingHasEndedTakesNoVote() throws Exception {
		HucmEventDetailsActivity competitor = open(openPage(RegisterStub.newUser("123456")).get(), 1003);
		assertEquals("投票已结束", text(competitor, R.id.btn_vote));
		// Once voting has ended, the button stops taking clicks as well as changing its text.
		assertFalse(competitor.findViewById(R.id.btn_vote).isClickable());
		competitor.findViewById(R.id.iv_recordcourse_start).performClick();
	}

	/** The university contest's page, for the user logged in. */
	static ActivityController<EventWebActivity> openPage(String user) throws Exception {
		// Every user logs in with the fixed password 123456.
		Activity login = LoginScreen.logIn(user, "123456");
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		ShadowLog.clear();
		// launcher starts the page from the login screen; that intent is then replayed to build
		// it, so the extras are the ones launcher sets.
		EventWebActivity.launcher(login, "7", "http://www.app-host.example/ct/wap/hzy/index.html?competitionId=7",
				"华中音乐学院器乐大赛");
		return Robolectric.buildActivity(EventWebActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	/** The competitor as the page's call into jsObj opens him; waits for him to show. */
	private HucmEventDetailsActivity open(EventWebActivity page, int competitorId) throws Exception {
		// 7 is the contest id, the same as the page's.
		EventWebActivityTest.jsObj(page).playHZYCompetitorOpus(competitorId, 7);
		Intent next = shadowOf(page).getNextStartedActivity();
		screen = Robolectric.buildActivity(HucmEventDetailsActivity.class, next).setup();
		HucmEventDetailsActivity competitor = screen.get();
		// The name fills only after the competitor's request answers.
		Wait.until("the competitor", 10000, () -> !text(competitor, R.id.tv_name).isEmpty());
		return competitor;
	}
}
