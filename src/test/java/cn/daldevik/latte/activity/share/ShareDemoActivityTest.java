/*
 * Checks the messages that ShareDemoActivity hands to QQ and WeChat, read from the log lines those
 * SDKs write under the Tencent and WXAPI tags. WeChat messages are built off the main thread, so
 * the sent helper waits for the n-th WXAPI line, and log reads a line by tag and index. The first
 * test covers the demo buttons and the share panel opened with no content. The second shows that a
 * QQ-friend message replaces the general one for QQ only.
 */
package cn.daldevik.latte.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.daldevik.latte.R;
import cn.daldevik.latte.support.Wait;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Sharing (ShareUtils, ShareDialog) from ShareDemoActivity: each target's message handed to QQ or WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareDemoActivityTest {

	@Test
	public void eachTargetBuildsItsMessageForQqOrWeChat() throws Exception {
		ShareDemoActivity demo = Robolectric.buildActivity(ShareDemoActivity.class).setup().get();
		// Clears earlier log lines so that indexes count from this test's first share.
		ShadowLog.clear();
		demo.findViewById(R.id.bt_share_qq).performClick();
		demo.findViewById(R.id.bt_share_wx_friend).performClick();
		sent(1);
		demo.findViewById(R.id.bt_share_wx_friends).performClick();
		sent(2);
		// The QQ line starts with its method name, followed by the message's fields.
		assertEquals("shareToQQ", log("Tencent", 0).split(" ")[0]);
		assertTrue(log("Tencent", 0), log("Tencent", 0).contains("title=标题") && log("Tencent", 0).contains("summary=摘要")
				&& log("Tencent", 0).contains("targetUrl=http://www.qq.com") && log("Tencent", 0).contains("appName=appName")
				&& log("Tencent", 0).contains("imageUrl=http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif"));
		for (int i = 0; i < 2; i++) {
			// The two WeChat buttons give scenes 0 and 1 in click order, and their message has no
			// thumbnail.
			assertEquals("sendReq refused, no WeChat client: scene=" + i + " url=http://www.qq.com title=标题 description=内容 thumb=0",
					log("WXAPI", i));
		}

		// the panel, opened with no content: its placeholders go out, with the picture as WeChat's thumbnail
		demo.findViewById(R.id.bt_share_bt).performClick();
		// The panel is the latest dialog, and it must be a showing ShareDialog.
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof ShareDialog && panel.isShowing());
		panel.findViewById(R.id.iv_wx_p).performClick();
		sent(3);
		panel.findViewById(R.id.iv_wx_h).performClick();
		sent(4);
		panel.findViewById(R.id.iv_qq_h).performClick();
		panel.findViewById(R.id.iv_qq_z).performClick();
		// QZone is waited for too: the QQ lines reach three only after the QZone share.
		Wait.until("the QZone share", 5000, () -> ShadowLog.getLogsForTag("Tencent").size() == 3);
		for (int i = 0; i < 2; i++) {
			// The panel's moments icon was pressed first, so line i has scene 1 - i. Its thumbnail
			// size must be a positive number.
			assertTrue(log("WXAPI", 2 + i), log("WXAPI", 2 + i).matches("sendReq refused, no WeChat client: scene=" + (1 - i)
					+ " url=http://www.musicclass.example title=标题 description=null thumb=[1-9]\\d*"));
		}
		assertTrue(log("Tencent", 1), log("Tencent", 1).startsWith("shareToQQ") && log("Tencent", 1).contains("appName=发条音乐课")
				&& log("Tencent", 1).contains("targetUrl=http://www.musicclass.example"));
		// QZone gets its image URL as a list.
		assertTrue(log("Tencent", 2), log("Tencent", 2).startsWith("shareToQzone") && log("Tencent", 2).contains("summary=null")
				&& log("Tencent", 2).contains("imageUrl=[http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif]"));
	}

	@Test
	public void oneTargetsOwnMessageReplacesTheGeneralOneForThatTargetOnly() throws Exception {
		ShareDemoActivity demo = Robolectric.buildActivity(ShareDemoActivity.class).setup().get();
		ShadowLog.clear();
		// The general message takes a title, a URL and a description, and the two trailing
		// arguments are null.
		ShareUtils.getInstance(demo).createDialog("赛事", "http://www.service.example/a.html", "快来看", null, null);
		// A QQ-friend message set after the dialog exists is used for the QQ friend target.
		ShareUtils.getInstance(demo).getShareDialog().setQQFriendShareInfo("好友专享", "快来投票", "http://www.service.example/q.html", null);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq_h).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_wx_h).performClick();
		sent(1);
		assertTrue(log("Tencent", 0), log("Tencent", 0).contains("title=好友专享") && log("Tencent", 0).contains("summary=快来投票")
				&& log("Tencent", 0).contains("targetUrl=http://www.service.example/q.html"));
		// WeChat still sends the general title, URL and description.
		assertTrue(log("WXAPI", 0), log("WXAPI", 0).startsWith(
				"sendReq refused, no WeChat client: scene=0 url=http://www.service.example/a.html title=赛事 description=快来看"));
	}

	/** Waits until WeChat has been handed its n-th message: the picture is fetched and the message sent off the main thread. */
	private static void sent(int n) throws Exception {
		Wait.until("WeChat's message " + n, 5000, () -> ShadowLog.getLogsForTag("WXAPI").size() == n);
	}

	/**
	 * Returns the message of the index-th line logged under the tag, and fails if fewer lines were
	 * logged.
	 */
	private static String log(String tag, int index) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(index).msg;
	}
}
