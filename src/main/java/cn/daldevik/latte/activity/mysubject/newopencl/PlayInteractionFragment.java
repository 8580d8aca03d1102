/*
 * Runs the chat tab of a live lesson, joining a MultiUserChat to a list adapter. An incoming
 * packet whose JSON body has msgtype 4 becomes an IMMessage. It is marked as mine or another's by
 * comparing the sender id with app.my_id, then appended to msgs on the UI thread. A user lookup
 * per message then fills in the sender's avatar and name. Sending wraps the typed text in the same
 * JSON shape and posts it through the host LivePlayActivity's chat.
 */
package cn.daldevik.latte.activity.mysubject.newopencl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.DateUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PlayInteractionFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Public and static, and replaced with a new adapter each time initView runs.
	 */
	public static PlayInteractionAdapter adapter;
	public List<IMMessage> msgs;
	private ListView lv_chat;
	private Button chat_sendbtn;
	private EditText chat_content;
	private FTApplication app;
	private LinearLayout layout_js;
	private LinearLayout layout_bottom;
	private MultiUserChat mUserChat;
	/**
	 * Must be called before onCreateView, because the message listener is attached only in
	 * initView and only when this field is non-null.
	 */
	public void setMultiUserChat(MultiUserChat userChat) {
		mUserChat = userChat;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.opencl_play_hudong, container,
				false);
		app = (FTApplication) getActivity().getApplication();
		initView(view);
		return view;
	}
	@Override
	public void onDestroy() {
		// Detaches the listener so the room stops delivering packets to a fragment that is going
		// away.
		if (mUserChat != null) {
			mUserChat.removeMessageListener(packetListener);
			packetListener = null;
		}
		super.onDestroy();
	}

	public void initView(View v) {
		layout_bottom = (LinearLayout) v.findViewById(R.id.layout_bottom);
		layout_bottom.getBackground().setAlpha(100);
		layout_js = (LinearLayout) v.findViewById(R.id.layout_js);
		chat_sendbtn = (Button) v.findViewById(R.id.chat_sendbtn);
		chat_sendbtn.setOnClickListener(this);
		chat_content = (EditText) v.findViewById(R.id.chat_content);

		lv_chat = (ListView) v.findViewById(R.id.lv_chat);
		
		adapter = new PlayInteractionAdapter(getActivity(), lv_chat);
		lv_chat.setAdapter(adapter);

		msgs = new ArrayList<IMMessage>();
		
		if (mUserChat != null) {
		mUserChat.addMessageListener(packetListener);
		}
		getData();
	}

	/**
	 * Assigned at construction, so it already exists when initView registers it.
	 */
	private PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			final String body = message.getBody();
			if (body == null) {
				return;
			}
			final String from = message.getFrom();
			
			IMMessage immsg = new IMMessage();
			immsg.setFromSubJid(from);
			// If the body is not JSON or lacks a key, type stays 0 and the packet is dropped by
			// the type 4 check below.
			int type = 0;
			String msg = "";
			try {
				JSONObject json = new JSONObject(body);

				msg = json.getString("msg");
				type = json.getInt("msgtype");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			FTApplication app = (FTApplication) getActivity().getApplication();
			// 4: chat text message
			if (type == 4) {
				immsg.setContent(msg);
				String id;
				if(from != null && !"".equals(from)) {
					// The sender id is the part after the last "/", so a sender of "room@conf/42"
					// gives "42".
					String[] strs = from.split("/");
					id = strs[strs.length-1];
				}else {
					// A missing or empty sender is treated as the local user, so such a message is
					// drawn on the right.
					id = app.my_id;
				}
				// 1: sent by me, 0: sent by others
				if (id.equals(app.my_id)) {
					immsg.setType(1);
				} else {
					immsg.setType(0);
				}
				immsg.setFromSubJid(id);
				// The time shown is when this device received the message, formatted as HH:mm.
				String time = DateUtil.date2Str(Calendar.getInstance(), "HH:mm");
				immsg.setTime(time);
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {		
						// the list's rows change on the main thread only, where the list reads them
						msgs.add(immsg);
						adapter.refreshList(msgs);
						getOtherInfo(immsg);
						
					}
				});
				SLog.d("PlayInteractionFragment", "PacketListener 消息 " + body + " from " + from + " type" + immsg.getType());
			}

			
		}
	};
	/**
	 * Hands msgs to the adapter, which reads rows from the list given here; later adds reach the
	 * adapter through refreshList.
	 */
	public void getData() {
		adapter.setList(msgs);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setJsViewVisible(boolean visible){
		if(layout_js != null){
			if(visible)
				layout_js.setVisibility(View.VISIBLE);
			else
				layout_js.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.chat_sendbtn:// 发表

			String content = chat_content.getText().toString();
			// Only an exactly empty string is rejected; text of spaces is still sent.
			if ("".equals(content)) {
				ToastMaster.popTextToast(getActivity(), "不能为空");
			} else {
				String content1;
				// The send goes through the host activity's mUserChat, so this fragment must be
				// hosted by LivePlayActivity.
				try {
					// Builds {"msg": text, "msgtype": 4}, the same shape and type that
					// processPacket turns into a chat row.
					content1 = new JSONStringer().object().key("msg")
							.value(content).key("msgtype")
							.value(4L).endObject().toString();
					((LivePlayActivity) getActivity()).mUserChat
							.sendMessage(content1);
					chat_content.setText("");
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(chat_content.getWindowToken(), 2);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		}
	}
	private void getOtherInfo(final IMMessage immsg){
		// Looks up the sender by the id set in processPacket, one request per received message,
		// including the user's own.
		final String ids = immsg.getFromSubJid();
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "ids",ids});
		new DaldevikTask(getActivity(),"http://app.host.example/app/ci/userinfo/list.do",true){

			@Override
			public void doNOResult() {
				SLog.v("PlayInteractionFragment", "getOtherInfo doNOResult");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper)obj;
				String re = result.getContent();
				SLog.v("PlayInteractionFragment", "getOtherInfo result:"+re);
				try {
					JSONObject result_js = new JSONObject(re);
					JSONArray result_array = result_js.getJSONArray("items");
					// Only the first entry of "items" is used; its icon is prefixed with the logo
					// base to form the avatar URL.
					JSONObject obj1 = (JSONObject) result_array.get(0);
					String url = obj1.getString("icon");
					String username = obj1.getString("userName");
					String himg = "http://dss.host.example/logo/"+url;
					immsg.icon_form=himg;
					immsg.name=username;
					// Caches the avatar URL in app.sp1 under the sender id and commits it, then
					// redraws so the row shows the new avatar and name.
					app.sp1.edit().putString(ids, himg).commit();
					adapter.refreshList(msgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}}.execute(parameters);
	}
}
