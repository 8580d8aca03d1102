/*
 * Lets the user type a room name and join that multi-user chat room on the current XMPP
 * connection. onCreate takes the connection and application object, and initView routes the join
 * button to onClick, which calls joinRoom. joinRoom runs the join through the application's
 * execRunnable, then switches back to the UI thread. On success it stores the room in
 * ContacterManager, closes this screen and opens JoinRoomActivity; on a null result it only shows
 * a toast.
 */
package cn.daldevik.latte.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.widget.FTApplication;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 添加房间
 * 
 */
@NavigationConfig(titleId = R.string.add_room_title)
public class AboutRoomActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_joinroom;// 加入房间
	private EditText et_roomname;// 房间名称
	XMPPConnection con;
	FTApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_room);
		// The connection is fetched once here, and joinRoom later reads con.getUser() from it, so
		// onCreate must have run before any click.
		con = XmppConnectionManager.getInstance().getConnection();
		app = FTApplication.getInstance();
		initView();
	}

	public void initView() {
		et_roomname = (EditText) this.findViewById(R.id.et_roomname);
		btn_joinroom = (Button) this.findViewById(R.id.btn_joinroom);
		btn_joinroom.setOnClickListener(this);
	}

	public void joinRoom() {
		app.execRunnable(new Runnable() {

			@Override
			public void run() {
				// The join goes through app.execRunnable rather than running inline, and the room
				// name is read from the EditText when that task runs, not when the button was
				// clicked.
				final MultiUserChat muc = ContacterManager.joinRoom(con.getUser(), "123456", et_roomname.getText().toString(), con);
				runOnUiThread(new Runnable() {
					public void run() {
						// A null MultiUserChat is the only failure signal checked here; toasts and
						// navigation need the UI thread, hence runOnUiThread.
						if (muc != null) {
							// The room is stored in ContacterManager before the next screen is
							// started.
							ContacterManager.setMuc(muc);
							Toast.makeText(AboutRoomActivity.this, "进入成功", Toast.LENGTH_SHORT).show();
							// 返回上一级Activity
							finish();
							// finish() only marks this activity to close, so the startActivity
							// call after it still runs.
							Intent intent = new Intent(AboutRoomActivity.this, JoinRoomActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(AboutRoomActivity.this, "进入失败", Toast.LENGTH_SHORT).show();
						}

					}

				});

			}
		});
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutRoomActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_joinroom:
			joinRoom();
			break;

		default:
			break;
		}
	}
}
