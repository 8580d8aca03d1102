/*
 * Demo screen for the share helpers: onCreate makes this activity the click listener for eight
 * buttons and gets the ShareUtils instance, and onClick routes four of them. The QQ button and the
 * two WeChat buttons call ShareUtils directly with fixed sample title, text and links. The last
 * button opens ShareDialog pinned to the bottom of the screen at full display width.
 */
package cn.daldevik.latte.activity.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.daldevik.latte.R;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class ShareDemoActivity extends Activity implements View.OnClickListener {
    private Button bt_share_qq;
    private Button bt_share_qq_zone;
    private Button bt_share_sina;
    private Button bt_share_db;
    private Button bt_share_wx_friend;
    private Button bt_share_wx_friends;
    private Button bt_share_sdk;
    private Button bt_share_bt;
    private int shareType;// 分享类型，0为微信好友，1为微信朋友圈
    private ShareUtils shareUtil;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoare);
        
        bt_share_qq = (Button) findViewById(R.id.bt_share_qq);
        bt_share_qq_zone = (Button) findViewById(R.id.bt_share_qq_zone);
        bt_share_sina = (Button) findViewById(R.id.bt_share_sina);
        bt_share_db = (Button) findViewById(R.id.bt_share_db);
        bt_share_wx_friend = (Button) findViewById(R.id.bt_share_wx_friend);
        bt_share_wx_friends = (Button) findViewById(R.id.bt_share_wx_friends);
        bt_share_sdk = (Button) findViewById(R.id.bt_share_sdk);
        bt_share_bt = (Button) findViewById(R.id.bt_share_bt);
        
        bt_share_db.setOnClickListener(this);
        bt_share_qq_zone.setOnClickListener(this);
        bt_share_qq.setOnClickListener(this);
        bt_share_sina.setOnClickListener(this);
        bt_share_wx_friend.setOnClickListener(this);
        bt_share_wx_friends.setOnClickListener(this);
        bt_share_sdk.setOnClickListener(this);
        bt_share_bt.setOnClickListener(this);
        // Assigned within onCreate, so it is set before any click can be dispatched to onClick.
        shareUtil = ShareUtils.getInstance(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from the sina, db and sdk buttons fall through to default and do nothing.
        switch (view.getId()) {
        case R.id.bt_share_qq:
            shareUtil.onClickShare_qq("标题", "摘要", "http://www.qq.com", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif", "appName");
            break;
        case R.id.bt_share_wx_friend:
            // Both WeChat buttons share the URL and text and pass null as the image. Only the
            // first argument, 0 here and 1 below, tells them apart.
            shareUtil.wechatShare(0, "http://www.qq.com", "标题", "内容", null);
            break;
        case R.id.bt_share_wx_friends:
            shareUtil.wechatShare(1, "http://www.qq.com", "标题", "内容", null);
            break;
        case R.id.bt_share_bt:
            createDialog();
            break;
        default:
            break;
        }
    }


    /**
     * 创建界面
     */
    private void createDialog() {
        // Gravity and animation are set on the window before show. Width is applied afterwards by
        // copying the window attributes, setting width to the default display's width in pixels
        // and writing them back.
        ShareDialog dialog = new ShareDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        Window window =dialog.getWindow();

        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle); // 添加动画

        dialog.show();
        
        WindowManager windowManager =getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        
        dialog.getWindow().setAttributes(lp);
    }

}
