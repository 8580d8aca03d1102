/*
 * One-to-one chat screen built on AChatActivity, which supplies to, context, getMessages and
 * sendMessage. onCreate reads the nickname, and init wires the views and starts two HTTP lookups:
 * one for the local user's avatar (bp) and one for the other party's avatar (bp1). Each lookup
 * loads a bitmap and then redraws the list. Outgoing text is wrapped as a JSON object with "msg"
 * and "msgtype", and the adapter reads "msg" back out of each IMMessage. FTApplication.isChat is
 * set true in onCreate and onResume and cleared in onStop.
 */
package cn.daldevik.latte.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AChatActivity {
	private ListView listView;
	private String to_name;
	/**
	 * Taken from the "nickName" intent extra and shown as the title; it stays null if the caller
	 * did not pass it.
	 */
	private String nickName;;
	private ImageButton nav_left_img;
	private TextView tvChatTitle;
	/**
	 * Filled in onResume from MessageManager's count of stored messages with the current contact.
	 */
	private int recordCount;
	private LinearLayout titleBack;
	/**
	 * Reassigned for every row getView builds; it holds the avatar view of the most recently built
	 * row.
	 */
	private RemoteImageView iv_himg;
	private ImageButton userInfo;
	private User user;
	private ImageView iv_status;
	/**
	 * Avatar for outgoing rows; it is null until getUserDrawable finishes, and until then rows
	 * keep the layout's own image.
	 */
	private Bitmap bp;
	/**
	 * Avatar for incoming rows, set by getOtherDrawable.
	 */
	protected Bitmap bp1;
	private UserInfo info;
	private MessageListAdapter adapter = null;
	private EditText messageInput = null;
	private Button messageSendBtn = null;
	// 打开与当前联系人的聊天记录
	private View.OnClickListener chatHistoryCk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent(context, ChatHistoryActivity.class);
			in.putExtra("to", to);
			startActivity(in);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		FTApplication.isChat = true;
		nickName = getIntent().getStringExtra("nickName");
		init();
	}
	@Override
	protected void onStop() {
		super.onStop();
		FTApplication.isChat = false;
	}
	
	private void init() {
		// Called with an empty id; a successful reply fills info and then bp.
		getUserInfo("");
		nav_left_img = (ImageButton) findViewById(R.id.nav_left_img);
		nav_left_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.buttonChatHistory).setOnClickListener(chatHistoryCk);
		tvChatTitle = (TextView) findViewById(R.id.nav_title_tv);
		tvChatTitle.setText(this.nickName);
		// The contact's user name is taken from the JID in to; the reply supplies bp1.
		getOtherInfo(StringUtil.getUserNameByJid(to)); 
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setCacheColorHint(0);
		adapter = new MessageListAdapter(this, getMessages(), listView);
		listView.setAdapter(adapter);
		messageInput = (EditText) findViewById(R.id.chat_content);
		messageSendBtn = (Button) findViewById(R.id.chat_sendbtn);
		messageSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = messageInput.getText().toString();
				// Only an exactly empty string is rejected, so input made only of spaces is still
				// sent.
				if ("".equals(message)) {
					Toast.makeText(ChatActivity.this, "不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The object is put into a one-element array and element 0 is sent as a
					// string, so the sent content looks like {"msg":"hi","msgtype":1}.
					JSONArray jsonArr = new JSONArray();
					JSONObject jsonObjArr = new JSONObject();
					try {
						jsonObjArr.put("msg", message);
						jsonObjArr.put("msgtype", 1);
						jsonArr.put(jsonObjArr);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// If sendMessage throws, the text is restored so the user can resend it;
					// closeInput runs in both cases.
					try {
						sendMessage(jsonArr.get(0).toString());
						messageInput.setText("");
					} catch (Exception e) {
						showToast("信息发送失败");
						messageInput.setText(message);
					}
					closeInput();
				}
			}
		});
	}

	@Override
	protected void receiveNewMessage(IMMessage message) {
	}

	@Override
	protected void refreshMessage(List<IMMessage> messages) {
		adapter.refreshList(messages);
	}
	// 获取本地数据库中的聊天记录

	@Override
	protected void onResume() {
		super.onResume();
		FTApplication.isChat = true;
		recordCount = MessageManager.getInstance(context).getChatCountWithSb(to);
		// Reloads the whole message list each time the screen returns to the foreground.
		adapter.refreshList(getMessages());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 return true;
	
	}
	/**
	 * Builds a new row for every position: convertView is not used, and the layout is chosen by
	 * message type.
	 */
	private class MessageListAdapter extends BaseAdapter {
		private ListView list;

		private List<IMMessage> items;
		private Context context;
		private LayoutInflater inflater;
		private JsonUtil jutil;
		public MessageListAdapter(Context context, List<IMMessage> items,
				ListView list) {
			this.context = context;
			this.items = items;
			this.list = list;
		}

		public void refreshList(List<IMMessage> items) {
			this.items = items;
			this.notifyDataSetChanged();
			// Scrolls to the last row, so items must be non-null here even though getCount accepts
			// null.
			list.setSelection(items.size() - 1);
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows.
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			IMMessage message = items.get(position);
			View view = null;
			// RECEIVE messages use the incoming layout with bp1; any other type uses the outgoing
			// layout with bp.
			if (message.getMsgType() == IMMessage.RECEIVE) {
				view = inflater.inflate(R.layout.formclient_chat_in, null);
				iv_himg = (RemoteImageView) view.findViewById(R.id.from_head);
				if(bp1!=null){
				// Rounding is recomputed from the square bitmap every time a row is built.
				iv_himg.setImageBitmap(ImageUtil.toRoundBitmap(bp1));
				}
			} else {
				view = inflater.inflate(R.layout.formclient_chat_out, null);
				iv_himg = (RemoteImageView) view.findViewById(R.id.from_head);
				if(bp!=null){
				iv_himg.setImageBitmap(ImageUtil.toRoundBitmap(bp));
				}
			}
			TextView msgView = (TextView) view
					.findViewById(R.id.formclient_row_msg);
			// Content is parsed as JSON; if "msg" is missing, the exception is printed and the row
			// keeps its layout text.
			jutil = new JsonUtil(message.getContent());
			try {
				msgView.setText(jutil.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 

			return view;
		}
	}
	@SuppressLint("NewApi")
	public void getUserInfo(String id) {

		// Request parameters are name/value pairs, here just "id".
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		
		new DaldevikTask(ChatActivity.this,
				"http://api.chatapp.example/app/ci/userinfo/load.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
					String re = result.getContent();
					// A blank response body is ignored, leaving info and bp unchanged.
					if (!StringUtil.isNullWithTrim(re)) {
						try {
							JsonUtil util = new JsonUtil(result.getContent());
							// The top-level JSON object of the reply is mapped onto UserInfo.
							info = (UserInfo) util.getObject(util.getJsonObject(),
									null, UserInfo.class);
							// The avatar URL is the image base path with the icon name from info
							// appended.
							final String himg = "http://img.chatapp.example/logo/"+info.getIcon();
							if (!StringUtil.isNullWithTrim(himg)) {
								getUserDrawable(himg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		}.execute(parameters);
	}
	
	private void getUserDrawable(String imgUrl) {
		ImageLoader.getInstance().loadImage(imgUrl,
				ImageLoaderSetting.optionsNotRound, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						SLog.v("ChatActivity","bp onLoadingComplete");
						// After bp is set, notifyDataSetChanged rebuilds the rows so outgoing
						// avatars appear.
						bp = loadedImage;
						adapter.notifyDataSetChanged();
					}
				});
	}
	private void getOtherDrawable(String imgUrl) {
		ImageLoader.getInstance().loadImage(imgUrl,
				ImageLoaderSetting.optionsNotRound, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						SLog.v("ChatActivity","bp1 onLoadingComplete");
						// Same as getUserDrawable, but sets bp1, so only incoming rows change.
						bp1 = loadedImage;
						adapter.notifyDataSetChanged();
					}
				});
	}
	
	private void getOtherInfo(String ids){
			List<String[]> parameters = new ArrayList<String[]>(1);
			// Sent as "ids" with a single user name.
			parameters.add(new String[] { "ids", ids });
			
			new DaldevikTask(ChatActivity.this,
					"http://api.chatapp.example/app/ci/userinfo/list.do", true) {
	
				@Override
				public void doNOResult() {
	
				}
	
				@Override
				public void CorrectResult(Object obj) {
					
					HttpResponseWrapper result = (HttpResponseWrapper) obj;
						String re = result.getContent();
						
							try {
								JSONObject j = new JSONObject(re);
								// Uses the "icon" of the first entry in "items"; a missing or
								// empty array throws, the exception is caught below, and bp1 stays
								// null.
								String url = ((JSONObject)j.getJSONArray("items").get(0)).getString("icon");
								String himg = "http://img.chatapp.example/logo/"+url;
								if (!StringUtil.isNullWithTrim(himg)) {
									getOtherDrawable(himg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						
				}
			}.execute(parameters);
	}
}
