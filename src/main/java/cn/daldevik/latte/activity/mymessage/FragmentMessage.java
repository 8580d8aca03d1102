/*
 * Lists recent conversations. onCreateView reads them from MessageManager, reduces each sender to
 * its id, and requests user info for those ids. The response callback builds User objects and
 * saves each avatar URL in app.sp1. It then attaches a RecentChartAdapter whose row clicks open
 * ChatActivity with the chosen user's JID.
 */
package cn.daldevik.latte.activity.mymessage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.im.view.RecentChartAdapter;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMessage extends Fragment {
	private View view;
	private ListView inviteList = null;
	private RecentChartAdapter fdAdapter = null;
	/**
	 * Recent conversations from MessageManager; this same list instance is later handed to the
	 * adapter as its data.
	 */
	private List<ChartHisBean> fdinviteNotices = new ArrayList<ChartHisBean>();
	private ArrayList<String> ids;
	private ArrayList<User> users;
	private FTApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		inviteList = (ListView) view.findViewById(R.id.main_invite_list);
		fdinviteNotices = MessageManager.getInstance(getActivity()).getRecentContactsWithLastMsg();
		app = (FTApplication) getActivity().getApplication();
		ids = new ArrayList<String>();
		for (ChartHisBean notice : fdinviteNotices) {
			// Keeps only the part before '@', so a sender of 'alice@host' yields 'alice'; a sender
			// with no '@' is kept whole.
			String[] strs = notice.getFrom().split("@");
			ids.add(strs[0]);
		}
		getOtherInfo(ids);
		
		return view;
	}
	
	private void getOtherInfo(List<String> ids) {
		// Each id becomes its own ("ids", id) pair, so three contacts give three pairs; ids
		// trimmed in onCreateView have no '@' left, so this split keeps them unchanged.
		List<String[]> parameters = new ArrayList<String[]>(1);

		for (String s : ids) {
			String[] strs = s.split("@");
			parameters.add(new String[]{"ids", strs[0]});
		}
		
		// Reset before the request so the callback fills a fresh list.
		users = new ArrayList<User>();
		new DaldevikTask(getActivity(), "http://app.host.example/app/ci/userinfo/list.do", true) {

			@Override
			public void doNOResult() {
				
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				final String re = result.getContent();

				try {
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

						// An empty icon falls back to default.png, and the logo URL is stored in
						// app.sp1 under the raw id, one entry per returned user.
						String himg = "http://dss.host.example/logo/" + url;
						app.sp1.edit().putString(id, himg).commit();
					}
					
					// The list only gets an adapter here, so after a parse error anywhere in the
					// loop the list stays empty.
					fdAdapter = new RecentChartAdapter(getActivity(), fdinviteNotices, app, users);
					inviteList.setAdapter(fdAdapter);
					fdAdapter.setOnClickListener(contacterOnClickJ);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute(parameters);
	}
	private View.OnClickListener contacterOnClickJ = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the User from the tag of the clicked view's tv_date child, so
			// RecentChartAdapter must have put the User there.
			createChat(((User) v.findViewById(R.id.tv_date).getTag()));
		}
	};

	protected void createChat(final User user) {			
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("to", user.getJID());
		startActivity(intent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
