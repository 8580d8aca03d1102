/*
 * Drives EventPlayActivity under Robolectric. Each test logs a user in through LoginScreen and
 * starts the entry with the three extras the contest page sends. It then polls until the vote
 * count and the works id are on screen. The tests click the vote, share, picture and metronome
 * controls and check the text views, the VideoView shadow, toasts, dialogs and the log lines the
 * share code writes. The controller kept in screen and the shared HTTP client's cookie store link
 * the open helper to the teardown, which undoes both after each test.
 */
package cn.daldevik.latte.activity;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.share.ShareDialog;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.EventPicDialog;
import cn.daldevik.latte.widget.MetronomeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A contest entry (EventPlayActivity): its video or picture, info and scores, the vote, sharing, the metronome. */
@RunWith(RobolectricTestRunner.class)
public class EventPlayActivityTest {

	/**
	 * Set by open so the teardown can finish the activity's lifecycle; it stays null if a test
	 * fails before the activity is built.
	 */
	private ActivityController<EventPlayActivity> screen;

	@After
	public void closeAndForgetTheSession() {
		if (screen != null) {
			// Moves the activity through the rest of its lifecycle so it does not outlive the test
			// that built it.
			screen.pause().stop().destroy();
		}
		// The client is static and shared by every test, so clearing its cookies keeps one test's
		// login session out of the next.
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void aVideoEntryShowsItsScoresPlaysAndTakesOneVote() throws Exception {
		// Entry 901 in category SO is a video entry; newUser registers with the same password that
		// open logs in with.
		EventPlayActivity entry = open(RegisterStub.newUser("123456"), 901, "SO");
		assertEquals("钢琴独奏 野蜂飞舞", text(entry, R.id.tv_works_name));
		assertEquals("李小明 北京第一小学 87分 90分", text(entry, R.id.tv_name) + " " + text(entry, R.id.tv_participatingUnits)
				+ " " + text(entry, R.id.tv_offlineScore) + " " + text(entry, R.id.tv_totalScore));
		// The shadow reports the path handed to the VideoView, and that playback had already
		// started once the entry loaded.
		ShadowVideoView video = shadowOf((VideoView) entry.findViewById(R.id.sf_play));
		assertEquals("http://vod.vendor.example/ct/video/1/901/901.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The count text ends with 票; stripping it gives the starting number, so the checks below
		// do not depend on a fixed count.
		int votes = Integer.parseInt(text(entry, R.id.tv_totalVote).replace("票", ""));

		entry.findViewById(R.id.btn_vote).performClick();
		// The vote answers asynchronously, so this polls for up to 10 s until the shown count is
		// one higher, e.g. 12票 becoming 13票.
		Wait.until("the vote counted", 10000, () -> text(entry, R.id.tv_totalVote).equals((votes + 1) + "票"));
		assertTrue(ShadowToast.showedToast("投票成功"));
		// a second vote: the answer of hasvote.do ("1") keeps it from being sent
		Wait.until("the second vote refused", 10000, () -> {
			// Clicking inside the poll repeats the tap until the vote-state answer has arrived and
			// the refusal toast is the latest one.
			entry.findViewById(R.id.btn_vote).performClick();
			return "您已经投过票了".equals(ShadowToast.getTextOfLatestToast());
		});

		entry.findViewById(R.id.nav_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq_h).performClick();
		// The last line logged under that tag holds the fields of the share request just made.
		String qq = ShadowLog.getLogsForTag("Tencent").get(ShadowLog.getLogsForTag("Tencent").size() - 1).msg;
		// The summary joins the performer's name and the app's sign-off with a newline, and the
		// target URL is built from entry id 901.
		assertTrue(qq, qq.contains("title=钢琴独奏 野蜂飞舞") && qq.contains("summary=李小明\n分享自 @ExampleApp")
				&& qq.contains("targetUrl=http://www.vendor.example/ct/m/k12/opus/load_901.html"));
		// sharing lets the button send again; the backend refuses a second vote of the day
		ShadowDialog.getLatestDialog().dismiss();
		entry.findViewById(R.id.btn_vote).performClick();
		Wait.until("the backend's refusal", 10000, () -> ShadowToast.showedToast("您今天已经投过票了"));
		// The backend refused the vote, so the count must still be the one reached after the first
		// vote.
		assertEquals((votes + 1) + "票", text(entry, R.id.tv_totalVote));
		entry.findViewById(R.id.iv_recordcourse_start).performClick(); // pause: ends the progress thread
	}

	@Test
	public void aPictureEntryOutsideTheVotingPeriodOpensThePictureAndTheMetronome() throws Exception {
		// Entry 903 in category PI is a picture, so the playing area is hidden; the entry is also
		// outside its voting period.
		EventPlayActivity entry = open(RegisterStub.newUser("123456"), 903, "PI");
		assertEquals(View.GONE, entry.findViewById(R.id.play_area).getVisibility());
		assertEquals("非投票期", text(entry, R.id.btn_vote));
		// The toast is checked right after the click with no wait, so the refusal is decided on
		// the main thread.
		entry.findViewById(R.id.btn_vote).performClick();
		assertEquals("当前不在投票期", ShadowToast.getTextOfLatestToast());

		entry.findViewById(R.id.img_event_pic).performClick();
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture instanceof EventPicDialog && picture.isShowing());
		// Tapping the image inside the dialog closes the dialog.
		picture.findViewById(R.id.image).performClick();
		assertFalse(picture.isShowing());

		entry.findViewById(R.id.ll_metronome).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MetronomeDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aScoreWithoutDecimalsAndAUserOutOfVotes() throws Exception {
		// An existing account instead of a new one; the test expects it to have no votes left, and
		// entry 902 has no offline score.
		EventPlayActivity entry = open("13800000002", 902, "SO");
		// With no offline score, its label is hidden instead of being shown empty.
		assertEquals(View.GONE, entry.findViewById(R.id.tv_offlineScore_name).getVisibility());
		assertEquals("0分", text(entry, R.id.tv_totalScore));
		assertEquals("投TA一票", text(entry, R.id.btn_vote));
		entry.findViewById(R.id.btn_vote).performClick();
		assertEquals("您的投票次数已用完", ShadowToast.getTextOfLatestToast());
		// Pauses playback, as in the first test, so the progress thread ends.
		entry.findViewById(R.id.iv_recordcourse_start).performClick();
	}

	/** Logs the user in, then opens the entry as the contest page does, and waits for it to show. */
	private EventPlayActivity open(String user, int id, String category) throws Exception {
		// Every user logs in with the fixed password 123456.
		Activity login = LoginScreen.logIn(user, "123456");
		// The login must lead on to a screen; the string is the toast that would show instead.
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// Clears the log so the share checks read only lines written after the login.
		ShadowLog.clear();
		// The intent carries the entry id as an int and the category and contest id as strings;
		// setup runs create, start and resume.
		screen = Robolectric.buildActivity(EventPlayActivity.class, new Intent(login, EventPlayActivity.class)
				.putExtra("competitionOpusId", id).putExtra("opusCategory", category).putExtra("eventId", "1")).setup();
		EventPlayActivity entry = screen.get();
		// Both views fill only after the entry's requests answer, so this polls for up to 10 s for
		// the vote count and the works id.
		Wait.until("the entry and its vote state", 10000, () -> !text(entry, R.id.tv_totalVote).isEmpty()
				&& !text(entry, R.id.tv_works_id).isEmpty());
		return entry;
	}
}
