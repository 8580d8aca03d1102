/*
 * A fragment that shows the user's contacts as groups in an ExpandableListView. It starts from the
 * XMPP roster groups and then adds groups from three asynchronous HTTP calls: two paged queries
 * (queryType 2 fills "关注", queryType 1 fills "粉丝") and a profile lookup that replaces "所有好友" with
 * "我的好友". All of them edit the shared rGroups list and hand it to one ContacterExpandAdapter.
 * onCreateView must build the adapter before onStart fires the queries, because their callbacks
 * refresh it. Two receivers live on the application from onCreate to onDestroy; the roster
 * receiver lives on the activity from onResume to onPause.
 */
package cn.daldevik.latte.fragment.home.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.SearchActivity;
import cn.daldevik.latte.activity.myhomepage.OthersCenterActivity;
import cn.daldevik.latte.entity.Attention;
import cn.daldevik.latte.entity.Fans;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.im.view.ContacterExpandAdapter;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的聊天对象
 */
public class RightMenuFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; update_im looks up the list and the add button inside
	 * it, so it must be set first.
	 */
	private View contextView = null;

	private ExpandableListView contacterList = null;
	private ContacterExpandAdapter expandAdapter = null;
	private List<User> groupuser = new ArrayList<User>();
	private ImageButton iv_addsetting;
	private User clickUser;
	private int pos;
	/**
	 * Names of extra empty groups that refreshList inserts on each rebuild.
	 */
	private List<String> newNames = new ArrayList<String>();
	/**
	 * Recent chats with their last message, loaded in update_im; setPaoPao adds up their unread
	 * counts.
	 */
	private List<ChartHisBean> inviteNotices = new ArrayList<ChartHisBean>();
	private LoginConfig loginConfig;
	/**
	 * The one group list shown by the adapter. Roster loading assigns it, and the HTTP callbacks
	 * remove and re-append their named groups in place.
	 */
	private List<ContacterManager.MRosterGroup> rGroups;

	private FTApplication app;
	XMPPConnection con;
	/**
	 * Rebuilt on each getData response; it holds either the follow list or the fan list, depending
	 * on the query type.
	 */
	private List<User> users_gz;
	/**
	 * Users built from the profile lookup in getOtherInfo; they become the "我的好友" group.
	 */
	private List<User> users_hy;
	/**
	 * Roster event receiver, created in onCreateView, registered in onResume and unregistered in
	 * onPause.
	 */
	private ContacterReceiver receiver = null;

	private DeleteUIUser deleteuser;

	private TextView tv_addroom;

	private TextView noticePaopao;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// With a retained instance, onCreate and onDestroy are skipped on configuration changes,
		// so the two application-level receivers below are registered once and the fields, rGroups
		// included, survive activity re-creation.
		setRetainInstance(true);
		app = (FTApplication) getActivity().getApplication();
		deleteuser = new DeleteUIUser();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DeleteUIUser");
		// Registered on the application context, so it must be unregistered on that same context
		// in onDestroy.
		app.registerReceiver(deleteuser, filter);

		mrb = new MRB();
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("update_im");
		app.registerReceiver(mrb, fileter);

	}
	
	class DeleteUIUser extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the current rGroups. It assumes onCreateView has already created
			// expandAdapter.
			expandAdapter.notifyDataSetChanged();
		}
	}

	private MRB mrb;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.addresslist, container, false);

		con = XmppConnectionManager.getInstance().getConnection();

		// Creating the receiver here matters: onResume registers it, and onResume runs after
		// onCreateView.
		initreceiver();
		init();
		return contextView;
	}

	private void initreceiver() {

		receiver = new ContacterReceiver();
	}

	@Override
	public void onPause() {
		// Unregisters on the activity, the same context that registered it in onResume. Roster
		// events are not handled while paused.
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Pairs with the two registrations in onCreate.
		 app.unregisterReceiver(mrb);
		app.unregisterReceiver(deleteuser);
	}

	class MRB extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("update_im".equals(intent.getAction())) {
			}
		};
	}

	@Override
	public void onResume() {

		super.onResume();
		// Each roster action maps to a branch in ContacterReceiver. "action_sys_msg" has no
		// branch, so it reaches the final return with no effect.
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.added");
		filter.addAction("roster.deleted");
		filter.addAction("roster.presence.changed");
		filter.addAction("roster.updated");
		filter.addAction("roster.subscribe");
		filter.addAction("roster.newmessage");
		filter.addAction("action_sys_msg");
		filter.addAction("action_reconnect_state");

		getActivity().registerReceiver(receiver, filter);
		super.onResume();

	}

	private void init() {

		update_im();

	}

	private void update_im() {
		try {
			
			// Any exception here, such as no live connection, leaves an empty group list, so the
			// adapter below can still be created.
			rGroups = ContacterManager.getGroups(XmppConnectionManager
					.getInstance().getConnection().getRoster());
			for(int i=0;i<rGroups.size();i++){
				// Only the first "所有好友" group is sent for profile lookup. The reply arrives later
				// and replaces that group with "我的好友".
				if("所有好友".equals(rGroups.get(i).getName())){
					getOtherInfo(rGroups.get(i).getUsers());
					break;
				}
			}
			
		} catch (Exception e1) {
			rGroups = new ArrayList<ContacterManager.MRosterGroup>();
		}
		contacterList = (ExpandableListView) contextView
				.findViewById(R.id.main_expand_list);
		// The adapter gets the current rGroups reference. Later reassignments of rGroups reach it
		// only through setContacter.
		expandAdapter = new ContacterExpandAdapter(getActivity(), rGroups);
		contacterList.setAdapter(expandAdapter);
		contacterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group and child positions index rGroups directly, so this relies on the adapter
				// showing the groups in list order. The JID is reduced to a user name before
				// opening that user's page.
				String userId = StringUtil.getUserNameByJid(rGroups.get(groupPosition).getUsers().get(childPosition).getJID());
				OthersCenterActivity.launch(getActivity(), userId);
				// Returning false does not consume the click, so the list keeps its default
				// child-click handling.
				return false;
			}
		});

		inviteNotices = MessageManager.getInstance(getActivity())
				.getRecentContactsWithLastMsg();

		iv_addsetting = (ImageButton) contextView
				.findViewById(R.id.iv_im_addsetting);
		iv_addsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				SearchActivity.launch(getActivity(), "im");
			}
		});
	}

	
	@Override
	public void onStart() {
		super.onStart();

		// Runs after onCreateView, so expandAdapter exists when the query callbacks use it. It
		// repeats on every start, and each reply replaces its group rather than adding a
		// duplicate.
		getGZ_FS();

	}

	public void getGZ_FS() {
		// Two separate requests for page 1 with 10 records: type 2 yields "关注" and type 1 yields
		// "粉丝". They can finish in either order, and each replaces only its own group.
		getData(1, 10, 2, "");
		getData(1, 10, 1, "");
	}

	/**
	 * Sends queryType, currentPageNum and recordsPerPage, plus keyword only when it is non-blank.
	 * For example, getData(1, 10, 2, "") sends queryType=2, currentPageNum=1 and
	 * recordsPerPage=10. The callback turns the "data" array into Users and swaps in the matching
	 * group.
	 */
	public void getData(int pagenum, int perpage, final int type, String keyword) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "queryType", type + "" });
		parameters.add(new String[] { "currentPageNum", pagenum + "" });
		parameters.add(new String[] { "recordsPerPage", perpage + "" });
		if (!StringUtil.isNullWithTrim(keyword)) {
			parameters.add(new String[] { "keyword", keyword + "" });
		}

		DaldevikTask ft = new DaldevikTask(getActivity(),
				"http://api.example/app/sn/focusinfo/search.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;

				
				// A blank response body leaves rGroups and the adapter untouched.
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					users_gz = new ArrayList<>();
					if (type == 2) {
						JsonUtil object = new JsonUtil(result.getContent());
						try {
							
							List<Object> objlist = object.getList("data",
									Attention.class);
							if (objlist.size() > 0) {
								for (int i = 0; i < objlist.size(); i++) {
									Attention fs = (Attention) objlist.get(i);
									StringUtil
											.getJidByName(fs.getByFocusId())
											.substring(
													0,
													StringUtil
															.getJidByName(
																	fs.getByFocusId())
															.length() - 3);
									User user = new User();
									user.setGroupName("关注");
									user.setJID(StringUtil
											.getJidByName(fs.getByFocusId()));
									user.setName(fs.getByFocusName());
									// The avatar URL is stored in sp1 under the followed user's
									// raw id, not the JID, so it can later be read by that id.
									String himg = "http://images.example/logo/"
											+ fs.getByFocusIcon();
									app.sp1.edit()
											.putString(fs.getByFocusId(), himg)
											.commit();
									users_gz.add(user);

								}
							}

							// Removing any existing "关注" group before appending keeps exactly one.
							// The new group always goes at the end of the list.
							boolean addGZ = false;
							ContacterManager.MRosterGroup tempGroup = null;
							for (ContacterManager.MRosterGroup group : rGroups) {

								if ("关注".equals(group.getName())) {
									addGZ = true;
									tempGroup = group;
									break;
								}
							}
							if (addGZ && tempGroup != null) {
								rGroups.remove(tempGroup);
							}

							rGroups.add(new ContacterManager.MRosterGroup("关注",
									users_gz));

						} catch (Exception e) {
							// A parse failure is only printed, and the adapter is still refreshed
							// below with rGroups as it stands.
							e.printStackTrace();
						}
					} else if (type == 1) {

						JsonUtil object = new JsonUtil(result.getContent());

						try {
							List<Object> objlist = object.getList("data",
									Fans.class);
							if (objlist.size() > 0) {
								for (int i = 0; i < objlist.size(); i++) {
									Fans fs = (Fans) objlist.get(i);
									StringUtil
											.getJidByName(fs.getFocusId())
											.substring(
													0,
													StringUtil
															.getJidByName(
																	fs.getFocusId())
															.length() - 3);
									User user = new User();
									user.setGroupName("粉丝");
									user.setJID(StringUtil.getJidByName(fs
											.getFocusId()));
									user.setName(fs.getFocusName());
									String himg = "http://images.example/logo/"
											+ fs.getFocusIcon();
									app.sp1.edit()
											.putString(fs.getFocusId(), himg)
											.commit();
									users_gz.add(user);

								}
							}
							// Same replace-then-append step as the follow branch, applied to "粉丝".
							boolean addGZ = false;
							ContacterManager.MRosterGroup tempGroup = null;
							for (ContacterManager.MRosterGroup group : rGroups) {

								if ("粉丝".equals(group.getName())) {
									addGZ = true;
									tempGroup = group;
									break;
								}
							}
							if (addGZ && tempGroup != null) {
								rGroups.remove(tempGroup);
							}

							rGroups.add(new ContacterManager.MRosterGroup("粉丝",
									users_gz));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// setContacter is passed the same rGroups list that this callback edited, and
					// notifyDataSetChanged then redraws it.
					expandAdapter.setContacter(rGroups);
					expandAdapter.notifyDataSetChanged();

				}
			}
		};

		ft.execute(parameters);

	}
	
	/**
	 * Adds one "ids" parameter per roster user, holding the JID's local part. For example,
	 * "u123@host/res" sends ids=u123. The reply replaces the roster's "所有好友" group with a "我的好友"
	 * group built from the returned profiles.
	 */
	private void getOtherInfo(List<User> users) {
		users_hy = new ArrayList<>();
		List<String[]> parameters = new ArrayList<String[]>(1);
		int k = 0;
		for (User user : users) {
			String strs[] = user.getJID().split("@");
			parameters.add(new String[] { "ids", strs[0] });
			k++;
		}


		DaldevikTask ft = new DaldevikTask(getActivity(),
				"http://api.example/app/ci/userinfo/list.do", true) {
			private List<String> friends_Icon_urls;

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				String re = result.getContent();
				
				users_hy = new ArrayList<>();
				try {
					// Expects an object with an "items" array whose entries all have icon, id and
					// userName. A missing key throws, which skips the group swap below, while
					// avatar URLs already stored stay in sp1.
					JSONArray arry = new JSONObject(re).getJSONArray("items");

					for (int i = 0; i < arry.length(); i++) {
						JSONObject obj1 = (JSONObject) arry.get(i);

						String url= obj1.getString("icon");
						String id=obj1.getString("id");
						String nickname = obj1.getString("userName");
						User user = new User();
						user.setGroupName("我的好友");
						user.setJID(StringUtil
								.getJidByName(id));
						user.setName(nickname);

						users_hy.add(user);
						// An empty icon falls back to "default.png", so every id still gets an
						// avatar URL.
						if(StringUtil.empty(url)){
							url="default.png";
						}
						String himg = "http://images.example/logo/" +url
								;
						
						
					
						app.sp1.edit()
								.putString(id, himg)
								.commit();
					}
					// Stopping right after remove means the for-each loop never continues over a
					// changed list, which would throw ConcurrentModificationException.
					for(ContacterManager.MRosterGroup g:rGroups){
						if("所有好友".equals(g.getName())){
							rGroups.remove(g);
							break;
						}
					}
					for(ContacterManager.MRosterGroup g:rGroups){
						if("我的好友".equals(g.getName())){
							rGroups.remove(g);
							break;
						}
					}
					
					
					// This callback does not notify the adapter, so the new group shows up on the
					// adapter's next notification.
					rGroups.add(new ContacterManager.MRosterGroup("我的好友",
							users_hy));

				} catch (Exception e) {
					e.printStackTrace();
				}

			

			}
		};
		ft.execute(parameters);

	}

	/**
	 * 自定义消息接收广播接收者
	 */
	private class ContacterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The user and notice extras are read for every action and can be null for actions
			// that don't carry them. The handlers below check for null where they need to.
			String action = intent.getAction();
			User user = intent.getParcelableExtra("lovesong_user");
			Notice serializableExtra = (Notice) intent
					.getSerializableExtra("notice");
			if ("roster.added".equals(action)) {

				addUserReceive(user);
				return;
			} else if ("roster.deleted".equals(action)) {

				deleteUserReceive(user);
				return;
			} else if ("roster.presence.changed".equals(action)) {

				changePresenceReceive(user);
				return;
			} else if ("roster.updated".equals(action)) {

				updateUserReceive(user);
				return;
			} else if ("roster.subscribe".equals(action)) {

				// The requester's address comes in the "roster.subscribe.from" extra.
				String subFrom = intent.getStringExtra("roster.subscribe.from");
				subscripUserReceive(subFrom);

			} else if ("roster.newmessage".equals(action)) {
				String eventType = intent.getStringExtra("noticeId");
			} else if ("action_reconnect_state".equals(action)) {
				// 连接服务器状态发生改变
				boolean b = intent.getBooleanExtra("reconnect_state", true);
				// A missing extra defaults to true.
				handReConnect(b);
			}

			return;
		}
	}

	/**
	 * Opens ChatActivity with the contact's full JID as the "to" extra.
	 */
	protected void createChat(User user) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("to", user.getJID());
		startActivity(intent);
	}

	protected void addUserReceive(final User user) {
	}

	/**
	 * A deletion broadcast without a user extra is ignored.
	 */
	protected void deleteUserReceive(final User user) {
		if (user != null) {
			refreshList();
		}
	}

	protected void changePresenceReceive(final User user) {
		if (user != null) {
			// The list is refreshed when the contact comes online, and when both the incoming user
			// and the stored contact for that JID are unavailable (it went offline).
			if (ContacterManager.contacters.get(user.getJID()) != null) {
				if (user.isAvailable()) {
					refreshList();
				}

				if (!user.isAvailable() && !ContacterManager.contacters.get(user.getJID())
						.isAvailable()) {
					refreshList();
				}
			}
		}
	}

	/**
	 * Rebuilds from the roster regardless of whether user is null.
	 */
	protected void updateUserReceive(User user) {

		refreshList();

	}

	protected void subscripUserReceive(String subFrom) {
		Notice notice = new Notice();
		notice.setFrom(subFrom);
		notice.setNoticeType(3);
	}

	protected void handReConnect(boolean isSuccess) {

	}

	/**
	 * Unlike update_im, this has no try/catch, so a missing connection or roster throws out of the
	 * receiver. It rebuilds rGroups from the roster and starts a new profile lookup.
	 */
	private void refreshList() {
				
				
				rGroups = ContacterManager.getGroups(XmppConnectionManager
						.getInstance().getConnection().getRoster());
				for(int i=0;i<rGroups.size();i++){
					if("所有好友".equals(rGroups.get(i).getName())){
						getOtherInfo(rGroups.get(i).getUsers());
						break;
					}
				}
				boolean addGZ = false;

				for (ContacterManager.MRosterGroup group : rGroups) {

					if ("关注".equals(group.getName())
							&& "粉丝".equals(group.getName())) {

						addGZ = true;

					}

				}

				// While addGZ is false, both paged queries run again, and their callbacks
				// re-append "关注" and "粉丝" to the new rGroups.
				if (!addGZ) {

					getGZ_FS();
				}
				for (String newGroupName : newNames) {
					ContacterManager.MRosterGroup mg = new ContacterManager.MRosterGroup(newGroupName,
							new ArrayList<User>());
					// Each new name goes in just before the current last group. On an empty
					// rGroups the index is -1 and add throws IndexOutOfBoundsException.
					rGroups.add(rGroups.size() - 1, mg);
				}
				expandAdapter.setContacter(rGroups);
				expandAdapter.notifyDataSetChanged();

	}

	/**
	 * 设置聊天面的通知数量
	 */
	private void setPaoPao() {

		// A null or empty list hides the badge without counting anything.
		if (inviteNotices == null || inviteNotices.size() <= 0) {
			noticePaopao.setVisibility(View.GONE);
			return;
		}

		int paoCount = 0;
		// Null counts count as zero. For example, notice sums of 2, null and 3 show "5", and a
		// total of 0 hides the badge.
		for (ChartHisBean c : inviteNotices) {
			Integer countx = c.getNoticeSum();
			paoCount += countx == null ? 0 : countx;
		}

		if (paoCount == 0) {
			noticePaopao.setVisibility(View.GONE);
		} else {
			noticePaopao.setText(paoCount + "");
			noticePaopao.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 判断该jid是否为当前用户的好友
	 */
	protected boolean isExitJid(String userJid, List<ContacterManager.MRosterGroup> groups) {
		// Linear scan over every group's users with an exact string match, so "a@host" and
		// "a@host/res" are different. Groups with null or empty user lists are skipped.
		for (ContacterManager.MRosterGroup g : groups) {
			List<User> users = g.getUsers();
			if (users != null && users.size() > 0) {
				for (User u : users) {
					if (u.getJID().equals(userJid)) {
						return true;
					}
				}
			}
		}
		return false;
	}


}
