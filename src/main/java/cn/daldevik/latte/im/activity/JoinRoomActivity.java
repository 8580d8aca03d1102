/*
 * Runs the chat screen for a multi-user room that another screen joined and stored in
 * ContacterManager. onCreate takes that room, shows its occupants in a grid and its messages in a
 * list, and hooks a packet listener. Incoming packets are formatted on Smack's thread, then added
 * to the lists on the UI thread. onDestroy removes the listener, leaves the room and clears the
 * shared reference, so the room lives exactly as long as this screen.
 */
package cn.daldevik.latte.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

/**
 * 房间聊天: the room joined on AboutRoomActivity (ContacterManager.getMuc()). Shows who is in it and
 * what is said there, and sends text as the class rooms do ({"msg":..,"msgtype":4}). Leaving the
 * screen leaves the room.
 */
@NavigationConfig(titleValue = "房间聊天")
public class JoinRoomActivity extends BaseActivity {

	/**
	 * It must already be set in ContacterManager before this activity starts; a null value fails
	 * at the getRoom call in onCreate.
	 */
	private MultiUserChat muc;
	private List<String> members = new ArrayList<String>();
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> memberAdapter;
	private ArrayAdapter<String> messageAdapter;
	private EditText chatContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muc_room);
		muc = ContacterManager.getMuc();
		getTopNavigation().setTitle(StringUtils.parseName(muc.getRoom()));
		memberAdapter = new ArrayAdapter<String>(this, R.layout.room_personitem, members);
		((GridView) findViewById(R.id.members)).setAdapter(memberAdapter);
		messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.chat_list)).setAdapter(messageAdapter);
		chatContent = (EditText) findViewById(R.id.chat_content);
		((Button) findViewById(R.id.chat_sendbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The listener is added before the member list is first filled, so messages arriving
		// during startup are not missed.
		muc.addMessageListener(messageListener);
		refreshMembers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed before leaving, and the shared reference is then cleared so no
		// later screen picks up a room that has been left.
		muc.removeMessageListener(messageListener);
		muc.leave();
		ContacterManager.setMuc(null);
	}

	private void send() {
		String text = chatContent.getText().toString();
		// Only an exactly empty string is rejected; text made only of spaces is still sent.
		if ("".equals(text)) {
			ToastMaster.popTextToast(this, "不能为空");
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("msg", text);
			// The text is wrapped in the same JSON shape the class rooms use, with msgtype 4 for
			// plain text.
			body.put("msgtype", 4);
			muc.sendMessage(body.toString());
			// The input is cleared only after a successful send, so on failure the text stays in
			// the field to retry.
			chatContent.setText("");
		} catch (Exception e) {
			ToastMaster.popTextToast(this, "信息发送失败");
		}
	}

	private void refreshMembers() {
		members.clear();
		Iterator<String> occupants = muc.getOccupants();
		while (occupants.hasNext()) {
			// An occupant address has the form room@service/nickname; parseResource takes the
			// nickname, which is then turned into a user name.
			members.add(StringUtil.getUserNameByJid(StringUtils.parseResource(occupants.next())));
		}
		memberAdapter.notifyDataSetChanged();
	}

	private PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// processPacket runs on Smack's thread, not the UI thread, so the list and adapter
			// changes are posted through runOnUiThread below.
			Message message = (Message) packet;
			// Packets without a body carry no chat text and are skipped.
			if (message.getBody() == null) {
				return;
			}
			final String line = StringUtil.getUserNameByJid(StringUtils.parseResource(message.getFrom())) + "："
					+ IMMessage.textOf(message.getBody());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messages.add(line);
					messageAdapter.notifyDataSetChanged();
					// The member grid is refreshed only here and in onCreate, so joins and leaves
					// show up when the next message arrives.
					refreshMembers();
				}
			});
		}
	};
}
