/*
 * Shows a sectioned message list with one fixed system entry, recent chats and pending add-friend
 * requests. initView adds the system section, collects contact ids from recent conversations,
 * registers a receiver for subscribe and system-message broadcasts, and starts a user-info
 * request. That request's callback stores avatar URLs, adds the chat and request sections when
 * they are non-empty, and only then attaches the sectioned adapter to the list. Tapping a request
 * opens an accept/reject dialog that sends XMPP presence packets, updates the stored notice and
 * calls refresh, which does nothing until the callback has created the notice adapter.
 */
package cn.daldevik.latte.activity.mymessage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.MMessage;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.NoticeManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.im.view.NoticeAdapter;
import cn.daldevik.latte.im.view.RecentChartAdapter;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.mymes_title)
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

	public  ListView lv_msg;
	public  MyMessageAdapter madapter;
	private NoticeAdapter noticeAdapter = null;
	private List<Notice> inviteNotices = new ArrayList<Notice>();
	private ContacterReceiver receiver = null;
	private RecentChartAdapter fdAdapter = null;
	private List<ChartHisBean> fdinviteNotices = new ArrayList<ChartHisBean>();
	private FTApplication app;
	private List<String> ids;
	private List<User> users;
	/**
	 * Guards the friends section: both the request callback and refresh can add it, and it must be
	 * added only once.
	 */
	private boolean friendsSectionAdded = false;

	public void des() {
		finish();
	}


	/**
	 * Static, and set only in the user-info callback just before noticeAdapter is created; refresh
	 * relies on that order.
	 */
	public static NoticeManager noticeManager;
	
	private List<MMessage> mmlist  = new ArrayList<MMessage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mymessage);	
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//清除所有通知
		sendBroadcast(new Intent().setAction("cancelNotification"));
	}
	

	public void initView()
	{
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only Notice rows (add-friend requests) open the dialog; taps on rows of other
				// sections are ignored.
				if (adapter.getItem(position) instanceof Notice) {
					showAddFriendDialag((Notice) adapter.getItem(position));
				}
			}
		});
		madapter = new MyMessageAdapter(this);
		
		// A single fixed system entry, so the sys section is always the first one added.
		MMessage mm1= new MMessage("2014-1-1", "系统消息", "1");
		mmlist.add(mm1);
		
		madapter.setList(mmlist);
		if(mmlist.size()>0){
		// Section order is sys, then wd, then friends. getHeaderView picks header text by section
		// caption.
		adapter.addSection("sys", madapter);
		}
		
		fdinviteNotices = MessageManager.getInstance(this).getRecentContactsWithLastMsg();
		app = (FTApplication) getApplication();
		ids = new ArrayList<String>();
		for (ChartHisBean notice : fdinviteNotices) {
			// Same sender-to-id trimming as in getOtherInfo: the part before '@'.
			String[] strs = notice.getFrom().split("@");
			ids.add(strs[0]);
		}
		
		IntentFilter filter = new IntentFilter();
		receiver = new ContacterReceiver();
		filter.addAction("roster.subscribe");
		filter.addAction("action_sys_msg");
		// The receiver stays registered until onDestroy unregisters it; each broadcast on these
		// actions is expected to carry a Serializable Notice under "notice".
		registerReceiver(receiver, filter);
		
		getOtherInfo(ids);
	}
	
	public static void launch(Context context) {
		Intent intent = new Intent(context, MyMessageActivity.class);
		context.startActivity(intent);
	}

	private class ContacterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Notice notice = (Notice) intent.getSerializableExtra("notice");
			// The notice is appended in memory, but once the adapter exists refresh reloads
			// inviteNotices from noticeManager, so the stored notices decide what is shown.
			inviteNotices.add(notice);
			refresh();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {			
		// Only result code 1 triggers a refresh; other codes are ignored.
		case 1:
			refresh();
			break;
		}
	}
	
	protected void sendSubscribe(Presence.Type type, String to) {
		// Sends a presence of the given type to the peer over the shared XMPP connection.
		final Presence presence = new Presence(type);
		presence.setTo(to);
		XmppConnectionManager.getInstance().getConnection()
				.sendPacket(presence);
	}
	
	private void removeInviteNotice(String subFrom) {
		for (Notice notice : inviteNotices) {
			if (subFrom.equals(notice.getId())) {
				// Breaking right after removal matters: continuing the for-each loop would throw
				// ConcurrentModificationException.
				inviteNotices.remove(notice);
				break;
			}
		}
		refresh();
	}
	
	private void showAddFriendDialag(final Notice notice) {
		final String subFrom = notice.getFrom();
		new AlertDialog.Builder(this)
				.setMessage(subFrom + "请求添加您为好友")
				.setTitle("提示")
				.setPositiveButton(
						"添加",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepting answers the request with subscribed and then asks for
								// the peer's presence with subscribe, so the subscription is
								// requested both ways.
								sendSubscribe(Presence.Type.subscribed, subFrom);
								sendSubscribe(Presence.Type.subscribe, subFrom);
								NoticeManager noticeManager = NoticeManager.getInstance(MyMessageActivity.this);
								// Marks the notice handled with status 0 and a result text, and
								// refresh then redraws the list.
								noticeManager.updateAddFriendStatus(notice.getId(), 0, "已经同意" + StringUtil.getUserNameByJid(notice.getFrom()) + "的好友申请");
								refresh();
							}
						})
				.setNegativeButton(
						"拒绝",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Rejecting only sends unsubscribed; no subscribe request goes
								// back.
								sendSubscribe(Presence.Type.unsubscribed, subFrom);	
								NoticeManager noticeManager = NoticeManager.getInstance(MyMessageActivity.this);
								noticeManager.updateAddFriendStatus(notice.getId(), 0, "已经拒绝" + StringUtil.getUserNameByJid(notice.getFrom()) + "的好友申请");
								refresh();
							}
						}).show();
	}
	
	private void refresh() {
		// the notice adapter only exists once the user info request has returned
		if (noticeAdapter == null) {
			return;
		}
		// Reloads add-friend notices from noticeManager and sorts them by Notice's natural order.
		inviteNotices = noticeManager.getNoticeListByTypeAndPage(Notice.ADD_FRIEND);
		Collections.sort(inviteNotices);
		noticeAdapter.setNoticeList(inviteNotices);
		noticeAdapter.notifyDataSetChanged();
		// The friends section is attached the first time notices appear, for example when the list
		// was empty at load and a request arrives later.
		if (!friendsSectionAdded && inviteNotices.size() > 0) {
			adapter.addSection("friends", noticeAdapter);
			friendsSectionAdded = true;
			adapter.notifyDataSetChanged();
		}
	}

	
	private void getOtherInfo(List<String> ids) {
		List<String[]> parameters = new ArrayList<String[]>(1);

		for (String s : ids) {
			String[] strs = s.split("@");
			parameters.add(new String[]{"ids", strs[0]});
		}
		
		users = new ArrayList<User>();
		new DaldevikTask(this, "http://app.host.example/app/ci/userinfo/list.do", true) {

			@Override
			public void doNOResult() {
				
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				final String re = result.getContent();
				Log.e("star", "result : " + re);

				try {
					// A parse failure at any item stops the loop, but the code after the catch
					// still runs with the users parsed so far.
					JSONArray arry = new JSONObject(re).getJSONArray("items");

					for (int i = 0; i < arry.length(); i++) {
						JSONObject jsonObj = (JSONObject) arry.get(i);
						String url = jsonObj.getString("icon");
						String id = jsonObj.getString("id");
						String nickname = jsonObj.getString("userName");

						User user = new User();
						user.setGroupName("我的好友");
						user.setJID(StringUtil.getJidByName(id));
						user.setName(nickname);
						users.add(user);

						if (StringUtil.empty(url))
							url = "default.png";

						// Each user's logo URL, with default.png for an empty icon, is saved in
						// app.sp1 under the user id.
						String himg = "http://dss.host.example/logo/" + url;
						app.sp1.edit().putString(id, himg).commit();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The chat section is added only when some user info came back and there are
				// recent conversations.
				if (users!=null&&users.size()>0) {
					fdAdapter = new RecentChartAdapter(MyMessageActivity.this,
							fdinviteNotices, app, users);
					fdAdapter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							createChat((User) v.findViewById(R.id.tv_date).getTag());
						}
					});
					if (fdinviteNotices.size() > 0) {
					adapter.addSection("wd", fdAdapter);
					}	
				}
				// noticeManager must be set before noticeAdapter, since refresh checks only
				// noticeAdapter before using noticeManager.
				noticeManager = NoticeManager.getInstance(MyMessageActivity.this);
				inviteNotices = MyMessageActivity.noticeManager.getNoticeListByTypeAndPage(Notice.ADD_FRIEND);
				noticeAdapter = new NoticeAdapter(MyMessageActivity.this, inviteNotices);
				if (inviteNotices.size() > 0) {
				adapter.addSection("friends", noticeAdapter);
				friendsSectionAdded = true;
				}
				// The list gets its adapter only here, after the response, so until then it shows
				// nothing, not even the sys section.
				lv_msg.setAdapter(adapter);
			}

		}.execute(parameters);
	}
	
	protected void createChat(final User user) {			
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("to", user.getJID());
		// ChatActivity receives the peer JID as "to" and the display name as "nickName".
		intent.putExtra("nickName", user.getName());
		for(User user1:users){
		}
		startActivity(intent);		
	}
	
	
	    SectionedAdapter adapter = new SectionedAdapter() {
		@Override
		protected View getHeaderView(String caption, int index, 
				View convertView, ViewGroup parent) {			
			TextView result = (TextView) convertView;
			// A recycled header is reused as a TextView; a caption other than the three known ones
			// keeps whatever text that view already had.
			if (convertView == null) {
				result = (TextView) getLayoutInflater().inflate(
						R.layout.mymessage_header_items, null);
			}
			
				// Picks header text by the section caption given to addSection.
				if ("sys".equals(caption)) {
			result.setText("系统消息");	
			} else if ("wd".equals(caption)) {
			result.setText("聊天信息");
			} else if ("friends".equals(caption)) {
			result.setText("好友请求");
			}
			
			return result;
		}
		
	};

}
