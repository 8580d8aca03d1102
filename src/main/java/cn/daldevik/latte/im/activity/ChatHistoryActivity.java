/*
 * Pages through the stored chat history with one contact, ten messages per page. showPage recounts
 * the contact's messages, clamps the current page and reloads it from MessageManager, so every
 * change, including a delete, goes through that one method. Page 1 is the newest; the left arrow
 * moves to older pages and the right arrow to newer ones.
 */
package cn.daldevik.latte.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录: every stored message with the contact in the extra "to", a page at a time (the newest
 * page first), and a button that deletes them.
 */
@NavigationConfig(titleId = R.string.chat_his_with_sb)
public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Ten per page, a smaller page than the chat screen uses.
	 */
	private static final int PAGE_SIZE = 10;

	private String to;
	/**
	 * Page numbers count from 1, which is the newest page; a higher number means older messages.
	 */
	private int pageNum = 1;
	private int pageCount;
	private TextView textViewPage;
	private List<IMMessage> messages = new ArrayList<IMMessage>();
	private HistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chathistory);
		to = getIntent().getStringExtra("to");
		textViewPage = (TextView) findViewById(R.id.textViewPage);
		adapter = new HistoryAdapter();
		((ListView) findViewById(R.id.listViewHistory)).setAdapter(adapter);
		findViewById(R.id.imageViewLeft).setOnClickListener(this);
		findViewById(R.id.imageViewRight).setOnClickListener(this);
		findViewById(R.id.buttonDelete).setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		MessageManager manager = MessageManager.getInstance(this);
		int count = manager.getChatCountWithSb(to);
		// This is ceiling division: 23 messages give (23 + 9) / 10 = 3 pages. With 0 messages the
		// result would be 0, so max raises it to 1 and the label reads "1/1".
		pageCount = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
		// Clamping keeps the page valid when the count has shrunk, e.g. after a delete, so the
		// query offset never runs past the last page.
		pageNum = Math.min(pageNum, pageCount);
		// The field is replaced by a new list; the adapter reads the field on each call, so
		// notifyDataSetChanged is enough to show it.
		messages = manager.getMessageListByFrom(to, pageNum, PAGE_SIZE);
		textViewPage.setText(pageNum + "/" + pageCount);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewLeft:
			// 上一页: older messages
			if (pageNum < pageCount) {
				pageNum++;
				showPage();
			}
			break;
		// The right arrow goes toward page 1, the newer messages, and stops there.
		case R.id.imageViewRight:
			if (pageNum > 1) {
				pageNum--;
				showPage();
			}
			break;
		case R.id.buttonDelete:
			MessageManager.getInstance(this).delChatHisWithSb(to);
			// After a delete the count is 0, so this resets to page 1 and showPage shows "1/1"
			// with an empty list.
			pageNum = 1;
			showPage();
			ToastMaster.popTextToast(this, R.string.chat_delete_success);
			break;
		default:
			break;
		}
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatHistoryActivity.this).inflate(R.layout.chathistoryitem,
						parent, false);
			}
			IMMessage message = messages.get(position);
			// Sent messages are labelled "我"; any other message is labelled with the name derived
			// from the contact jid passed to this screen, not from the message itself.
			String name = message.getMsgType() == IMMessage.SEND ? "我" : StringUtil.getUserNameByJid(to);
			((TextView) convertView.findViewById(R.id.tvHistoryName)).setText(name);
			((TextView) convertView.findViewById(R.id.tvHistoryTime)).setText(message.getTime());
			((TextView) convertView.findViewById(R.id.tvMsgItem)).setText(IMMessage.textOf(message.getContent()));
			return convertView;
		}
	}
}
