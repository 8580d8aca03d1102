package cn.daldevik.latte.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.support.Wait;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A room joined on AboutRoomActivity (ContacterManager.joinRoom): JoinRoomActivity shows its members
 * and what they say, and carries what is typed there to another member of the room.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutRoomActivityTest {

	@Test
	public void aJoinedRoomShowsItsMembersAndMessagesAndCarriesAGroupMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String room = "room" + Long.toString(System.nanoTime(), 36);
		LoginConfig member = ImAccounts.newAccount("m");
		LoginConfig me = ImAccounts.newAccount("s");

		// another member is in the room, as a class's students join it
		XMPPConnection memberConnection = ImAccounts.login(member);
		MultiUserChat memberChat = ContacterManager.joinRoom(member.getUsername(), "", room, memberConnection);
		final LinkedBlockingQueue<Message> heard = new LinkedBlockingQueue<Message>();
		memberChat.addMessageListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				heard.add((Message) packet);
			}
		});

		XMPPConnection myConnection = ImAccounts.login(me);
		AboutRoomActivity about = Robolectric.buildActivity(AboutRoomActivity.class).setup().get();
		((EditText) about.findViewById(R.id.et_roomname)).setText(room);
		about.findViewById(R.id.btn_joinroom).performClick();
		// the room screen opens once joined (an earlier test may have left a room in ContacterManager)
		Wait.until("the room screen", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertNotNull("joined", ContacterManager.getMuc());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(JoinRoomActivity.class.getName(), next.getComponent().getClassName());

		JoinRoomActivity roomScreen = Robolectric.buildActivity(JoinRoomActivity.class, next).setup().get();
		// who is in the room, and what another member says there
		Wait.until("both members", 10000, () -> ((GridView) roomScreen.findViewById(R.id.members)).getCount() == 2);
		memberChat.sendMessage("{\"msg\":\"欢迎\",\"msgtype\":4}");
		ListView said = (ListView) roomScreen.findViewById(R.id.chat_list);
		Wait.until("the member's message", 10000, () -> said.getCount() == 1);
		assertEquals(member.getUsername() + "：欢迎", said.getAdapter().getItem(0));
		((EditText) roomScreen.findViewById(R.id.chat_content)).setText("大家好");
		roomScreen.findViewById(R.id.chat_sendbtn).performClick();

		Message message;
		do { // past the member's own message, which the room sends back to it
			message = heard.poll(10, TimeUnit.SECONDS);
		} while (message != null && message.getBody().contains("欢迎"));
		assertNotNull("the other member hears it", message);
		assertEquals("{\"msg\":\"大家好\",\"msgtype\":4}", message.getBody());
		assertEquals(room + "@conference.im.latte.example/" + myConnection.getUser(), message.getFrom());

		memberChat.leave();
		memberConnection.disconnect();
		myConnection.disconnect();
		// without a connection no room is joined
		assertNull(ContacterManager.joinRoom(me.getUsername(), "", room, myConnection));
	}
}
