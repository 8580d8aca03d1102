package cn.daldevik.latte.activity.mysubject.newopencl;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.VideoView2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The live class (LivePlayActivity) entered from a live course on air: the lecturer's room on the
 * chat server, the stream played from the address GetStreamPlayURLReq gives, the room's chat, the
 * raised hand, the lecturer's stream and class-over messages, and the lecturer card's follow.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {

	private static final String ROOM = "l_404_40412_20001";

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aStudentFollowsTheClassInTheLecturersRoom() throws Exception {
		// the lecturer is in the room of the lesson on air, under the lecturer's id
		LoginConfig lecturer = ImAccounts.newAccount("t");
		XMPPConnection lecturerConnection = ImAccounts.login(lecturer);
		MultiUserChat lecturerRoom = ContacterManager.joinRoom("20001", "", ROOM, lecturerConnection);
		LinkedBlockingQueue<Message> heard = new LinkedBlockingQueue<Message>();
		lecturerRoom.addMessageListener(packet -> heard.add((Message) packet));

		MainActivity main = SignedIn.as(RegisterStub.newUser("123456"), "123456");
		String me = ((FTApplication) RuntimeEnvironment.getApplication()).my_id;
		OpDetailNoBuyActivity.launch(main, "404");
		OpDetailNoBuyActivity detail = SignedIn.opened(main, OpDetailNoBuyActivity.class);
		Wait.until("the classroom", 15000, () -> ((TextView) detail.findViewById(R.id.tv_begindate)).isClickable());
		detail.findViewById(R.id.join_btn).performClick();
		ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		LivePlayActivity live = controller.get();
		assertNotNull("joined " + FTApplication.roomName, live.mUserChat);
		ShadowVideoView video = shadowOf((VideoView2) live.findViewById(R.id.sf_play));
		Wait.until("the stream", 10000, () -> video.getCurrentVideoState() == ShadowVideoView.START);
		assertEquals("http://vod.service.example/live/ALL_LIVE_20001_" + ROOM + ".m3u8", video.getVideoPath());

		// the lecturer card
		Wait.until("the lecturer card", 10000, () -> "关注".equals(text(live, R.id.tv_gz)));
		assertEquals("第二讲 切分节奏", text(live, R.id.tv_title));
		live.findViewById(R.id.layout_gz).performClick();
		Wait.until("the follow", 10000, () -> "已关注".equals(text(live, R.id.tv_gz)));

		// chat both ways
		live.findViewById(R.id.tv_hudong).performClick();
		Wait.idleFor(100);
		((EditText) live.findViewById(R.id.chat_content)).setText("老师好");
		live.findViewById(R.id.chat_sendbtn).performClick();
		assertEquals("{\"msg\":\"老师好\",\"msgtype\":4}", from(heard, me));
		lecturerRoom.sendMessage("{\"msg\":\"同学们好\",\"msgtype\":4}");
		ListView chat = (ListView) live.findViewById(R.id.lv_chat);
		Wait.until("both lines with their names", 10000, () -> ListRows.texts(chat).size() == 2
				&& ListRows.texts(chat).get(1).startsWith("张晓琴"));
		assertTrue(ListRows.texts(chat).get(0), ListRows.texts(chat).get(0).endsWith("老师好"));
		assertTrue(ListRows.texts(chat).get(1), ListRows.texts(chat).get(1).endsWith("同学们好"));
		// a line from someone the server has no card for shows as well
		XMPPConnection guestConnection = ImAccounts.login(ImAccounts.newAccount("g"));
		MultiUserChat guestRoom = ContacterManager.joinRoom("99999", "", ROOM, guestConnection);
		guestRoom.sendMessage("{\"msg\":\"大家好\",\"msgtype\":4}");
		Wait.until("the guest's line in the list", 10000, () -> chat.getCount() == 3);
		assertTrue(ListRows.texts(chat).get(2), ListRows.texts(chat).get(2).endsWith("大家好"));
		guestRoom.leave();
		guestConnection.disconnect();

		// the raised hand reaches the lecturer
		live.findViewById(R.id.ll_handsup).performClick();
		JSONObject hand = new JSONObject(from(heard, me));
		assertEquals(39, hand.getInt("msgtype"));
		JSONObject inner = new JSONObject(hand.getString("msg"));
		assertEquals(ROOM, inner.getString("RoomID"));
		assertEquals(me, inner.getString("StudentJid"));
		assertEquals(View.VISIBLE, live.findViewById(R.id.layout_js).getVisibility());

		// the lecturer's stream stops and starts again, then the class is over
		lecturerRoom.sendMessage(stream("2"));
		Wait.until("the stream stopped", 10000, () -> video.getCurrentVideoState() == ShadowVideoView.STOP);
		assertTrue(ShadowToast.showedToast("视频播放中断"));
		lecturerRoom.sendMessage(stream("1"));
		Wait.until("the stream again", 10000, () -> video.getCurrentVideoState() == ShadowVideoView.START);
		lecturerRoom.sendMessage("{\"msg\":\"\",\"msgtype\":36}");
		Wait.until("the class over", 10000, () -> live.isFinishing());
		assertTrue(ShadowToast.showedToast("讲师下课"));

		controller.pause().stop().destroy();
		lecturerRoom.leave();
		lecturerConnection.disconnect();
	}

	/** The body of the next message the lecturer hears from the student (the room repeats the lecturer's own too). */
	private static String from(LinkedBlockingQueue<Message> heard, String student) throws Exception {
		for (Message m = heard.poll(10, TimeUnit.SECONDS); m != null; m = heard.poll(10, TimeUnit.SECONDS)) {
			if (m.getFrom().endsWith("/" + student)) {
				return m.getBody();
			}
		}
		throw new AssertionError("nothing from " + student);
	}

	/** The lecturer's stream state message: 1 started, 2 stopped. */
	private static String stream(String status) throws Exception {
		JSONObject msg = new JSONObject().put("lecturerId", "20001").put("mediaStatus", status);
		return new JSONObject().put("msg", msg.toString()).put("msgtype", 45).toString();
	}
}
