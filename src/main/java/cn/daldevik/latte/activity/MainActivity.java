/*
 * Runs the app's main screen, where bottom radio tabs swap content fragments inside one container
 * by hiding and showing them, and a sliding menu holds a left and a right menu fragment. onCreate
 * wires things in a fixed order: update check, views, user-info load, sliding menu, first tab,
 * broadcast receivers, then an XMPP connection listener. Header changes for each tab go through
 * mHandler message codes, which are posted by showCol and by the message receiver, and the unread
 * badge is recomputed by setPaoPao. The class also holds network and storage helpers: user info
 * cached into UserInfoDB, follow and fan lists, file-based object serialization and a blocking
 * bitmap download.
 */
package cn.daldevik.latte.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.cart.EditService;
import cn.daldevik.latte.activity.cart.FinishService;
import cn.daldevik.latte.activity.mymessage.MyMessageActivity;
import cn.daldevik.latte.db.UserInfoDB;
import cn.daldevik.latte.entity.Attention;
import cn.daldevik.latte.entity.Fans;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.fragment.home.FragmentMetronome;
import cn.daldevik.latte.fragment.home.FragmentMusicPaper;
import cn.daldevik.latte.fragment.home.FragmentMyCenter;
import cn.daldevik.latte.fragment.home.FragmentViewPagerMain;
import cn.daldevik.latte.fragment.home.menu.LeftMenuFragment;
import cn.daldevik.latte.fragment.home.menu.RightMenuFragment;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.NoticeManager;
import cn.daldevik.latte.im.manager.TaxiConnectionListener;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.im.service.ShowDialogService;
import cn.daldevik.latte.lib.SlidingMenu;
import cn.daldevik.latte.menu.SlidingFragmentActivity;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.CommonUtils;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.NetUtils;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.UpdataUtils;
import cn.daldevik.latte.widget.FTApplication;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 主框架activity
 * 
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
    /**
     * Replaced with a new HttpUtils on every isNeedUpdate call; only the most recent instance is
     * kept here.
     */
    private HttpUtils http; // app更新下载类
    /* ===================================== start SlidingMenu右侧菜单显示状态下的更新控件 */
    private ImageView iv_right_icon; // 右侧按钮
    
    /**
     * Static and assigned in initSlidingMenu; mHandler, onClick and dispatchKeyEvent all
     * dereference it, so it must be set before any tab message, click or key event is processed.
     */
    public static SlidingMenu sm;
    
    /**
     * True only when the server code is strictly greater than the installed one: server 12 against
     * installed 11 gives true, while 11 against 11 or 10 against 11 gives false.
     */
    protected boolean versionCompare(int versionCode, int version_code) {
        if (versionCode > version_code){
            return true;
        }
        return false;
    }
    
    private ProgressDialog m_pDialog;

    /**
     * Fetches the update descriptor and, on success, compares its versionCode with this package's
     * installed versionCode; only a newer server code opens the update dialog with description,
     * version, url and flag. The failure and progress callbacks are empty, so a network error just
     * means no dialog.
     */
    private void isNeedUpdate() {
        http =new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, BaseRequest.CHECK_UPDATE, new RequestCallBack<String>() {
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Expects a top-level object holding an "android" object whose fields are
                    // strings; a missing key throws JSONException, which is caught below and
                    // simply skips the dialog.
                    JSONObject jo = new JSONObject(responseInfo.result);
                    JSONObject android = jo.getJSONObject("android");
                    int flag = Integer.parseInt(android.getString("flag"));
                    String version = android.getString("version");
                    String description = android.getString("description");
                    String url = android.getString("url");
                    int versionCode = Integer.parseInt(android.getString("versionCode"));
                    PackageManager pm = getPackageManager();
                    // Reads the installed package's own info; flags 0 is enough because only
                    // versionName and versionCode are needed.
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    String versionName = pi.versionName;
                    int version_code = pi.versionCode;
                    Log.e("star", "versionCode : " + versionCode + "  version_code:" + version);
                    boolean isUpdate = versionCompare(versionCode, version_code);
                    if (isUpdate) {
                        UpdataUtils.updataDialog(MainActivity.this, description, version, url,flag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 初始化按钮
     */
    public void initView() {
        // db must be assigned here before saveDb can run from the getUserInfo callback; onCreate
        // calls initView before getUserInfo for this reason.
        db = UserInfoDB.getInstance(MainActivity.this);
    	layout_top = (RelativeLayout) findViewById(R.id.layout_top);
    	tv_right_finish = (TextView) findViewById(R.id.tv_right_finish);
        tv_right_finish.setOnClickListener(this);
    	tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        iv_left_icon = (ImageView) findViewById(R.id.iv_left_icon);
        noticePaopao = (TextView) findViewById(R.id.notice_paopao);
        relayout_left = (RelativeLayout) findViewById(R.id.relayout_left);
        iv_right_icon = (ImageView) findViewById(R.id.iv_right_icon);
      
    }
    
    /* ===================================== end SlidingMenu右侧菜单显示状态下的更新控件 */

    /**
     * 连接出现问题，服务被终止
     */
    private ConnectionReceiver connectionReceiver;

    private DisplayImageOptions options;
    
    /**
     * Handles the two actions registered in registerRec: one stops the connection service, the
     * other binds ShowDialogService so conn can show its dialog once connected.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("stopConnectionService".equals(intent.getAction())) {
                CommonUtils.stopConnectionService(MainActivity.this);
            } else if ("is_sso_login".equals(intent.getAction())) {
                // Storing the intent in service is what makes onDestroy call unbindService;
                // without this assignment the binding would never be released.
                service = new Intent(MainActivity.this, ShowDialogService.class);
                bindService(service, conn, Context.BIND_AUTO_CREATE);
            }
        }
    }

    
    // ----------------------------------------------------------------------------------------------------------------------------
    public static MainActivity instance;
    /**
     * Set together with instance in onCreate; both static fields point at the most recently
     * created MainActivity.
     */
    public static Activity mInstance;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime = 0;
    private FTApplication app;

    @SuppressLint("NewApi")
    @Override    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.add(MainActivity.this);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
        setContentView(R.layout.main); 
        instance = this;
        
        app = (FTApplication) getApplication();
        
        // ------设置启动动画之后提示
        if (!app.isComing) {
            if (NetUtils.checkConnection(this) && !NetUtils.isWifi(MainActivity.this)) {
                ToastMaster.popTextToast(getApplicationContext(), "当期状态非Wifi 请注意流量情况");
            }
            app.isComing = true;
        }
        isNeedUpdate();
        // permitAll lifts the main-thread network and disk checks on API levels above 9, which
        // blocking calls such as GetLocalOrNetBitmap would otherwise trip.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        
        // ----初始化图片配置选项
        configOptions();

        mInstance = this;    
        // initView must run before getUserInfo, which needs db, and before the two listener lines
        // below, which use views found there.
        initView();
        getUserInfo("");
        
        relayout_left.setOnClickListener(this);
        iv_right_icon.setOnClickListener(this);
        // 设置左面的菜单
        setBehindContentView(R.layout.frame_menu);
        // Both menu fragments are created before initSlidingMenu, because it places them into the
        // left_menu and right_menu containers.
        lmenuFragment = new LeftMenuFragment();
        rmenuFragment = new RightMenuFragment();

        // 初始化SlidingMenu
        initSlidingMenu();
        // ----------end 左右窗口指定
        
        fragment_001 = new FragmentViewPagerMain();
        // mContent starts as an empty placeholder that was never added, so the first switch hides
        // nothing visible and adds fragment_001 with its tag; the placeholder also differs from
        // fragment_001, so the mContent != to guard passes.
        mContent = new Fragment();
        switchFragment(mContent, fragment_001, "FragmentViewPagerMain");
        // The placeholder has no tag, so this check is false on startup; it mirrors the per-tab
        // code, which stops the metronome when leaving it.
        if ("FragmentMetronome".equals(mContent.getTag())) {
            ((FragmentMetronome) mContent).stop_1();
        }
        mContent = fragment_001;
        // Installed after the first fragment is shown; the listener only reacts to later check
        // changes.
        setFragmentIndicator();
        
        // 注册当前activity的接受者
        receiver = new MessageReceiver();
        connectionReceiver = new ConnectionReceiver();
        // Both receivers must exist before this call, since registerRec passes the fields straight
        // to registerReceiver.
        registerRec();
      
        // Broadcasts "pd_close" to any receiver listening for that action.
        sendBroadcast(new Intent("pd_close"));
        
        // 连接出现问题，服务被终止receiver添加
        try{
            // If getting the XMPP connection or adding the listener throws, the activity finishes,
            // calls loginOut and kills its own process.
            TaxiConnectionListener connectionListener = new TaxiConnectionListener(MainActivity.this);
            XmppConnectionManager.getInstance().getConnection().addConnectionListener(connectionListener);
        }catch(Exception e){
            this.finish();
            DaldevikHttpUtils.loginOut();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen metrics are refreshed into the shared static FTApplication.metric on every start.
        FTApplication.metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(FTApplication.metric);
        // getUserInfo sets save_update to true when a load starts, and a successful parse sets it
        // back to false; while it is still true, each onStart issues another load.
        if(FTApplication.save_update){
            getUserInfo("");
            FTApplication.save_update = false;
        }
    }

    /**
     * 创建及初始化底部导航按钮number
     */
    private Fragment fragment_001, fragment_002, fragment_003, fragment_004, fragment_005,
            fragment_006;
    /**
     * The fragment currently shown; switchFragment compares against it, so every caller must
     * reassign it after switching.
     */
    private Fragment mContent; // ----主界面显示内容
    private RadioGroup bottomRg;
    private RadioButton rbOne, rbTwo, rbThree, rbFour, rbFive, rbSix;

    /**
     * Each tab case follows the same order: showCol updates colors and posts the header message,
     * the target fragment is created lazily, switchFragment hides the current one, the metronome
     * is stopped if it was the one being left, and mContent is reassigned last.
     */
    private void setFragmentIndicator() {
        bottomRg = (RadioGroup) findViewById(R.id.bottomRg);
        rbOne = (RadioButton) findViewById(R.id.rbOne);
        rbTwo = (RadioButton) findViewById(R.id.rbTwo);
        rbThree = (RadioButton) findViewById(R.id.rbThree);
        rbFour = (RadioButton) findViewById(R.id.rbFour);
        rbSix = (RadioButton) findViewById(R.id.rbSix);
      
        
        
        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               
                switch (checkedId) {
                case R.id.rbOne:
                    showCol(0);
                    if (fragment_001 == null) {
                        fragment_001 = new FragmentViewPagerMain();
                    }
                    switchFragment(mContent, fragment_001, "FragmentViewPagerMain");
                    // mContent still refers to the fragment being left, because it is reassigned
                    // only afterwards; its tag is the one given when it was added, so this detects
                    // leaving the metronome tab.
                    if ("FragmentMetronome".equals(mContent.getTag())) {
                        ((FragmentMetronome) mContent).stop_1();
                    }
                    mContent = fragment_001;
                    break;
                case R.id.rbThree:
                    // The metronome is the target here, so stop_1 is not called; the isDialog flag
                    // on the application is cleared instead.
                    FTApplication.isDialog=false;
                    showCol(2);
                    if (fragment_003 == null) {
                        fragment_003 = new FragmentMetronome();
                    }
                    switchFragment(mContent, fragment_003, "FragmentMetronome");
                    mContent = fragment_003;
                    break;
                case R.id.rbFour:
                    showCol(3);
                    if (fragment_004 == null) {
                        fragment_004 = new FragmentMusicPaper();
                    }
                    
                    switchFragment(mContent, fragment_004, "FragmentMusicPaper");
                    if ("FragmentMetronome".equals(mContent.getTag())) {
                        ((FragmentMetronome) mContent).stop_1();
                    }
                    mContent = fragment_004;
                    break;
                case R.id.rbSix:
                    showCol(5);
                    if (fragment_006 == null) {
                        fragment_006 = new FragmentMyCenter();
                    }
                    switchFragment(mContent, fragment_006, "FragmentMyCenter");
                    if ("FragmentMetronome".equals(mContent.getTag())) {
                        ((FragmentMetronome) mContent).stop_1();
                    }
                    mContent = fragment_006;
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    /**
     * The guard compares to with mContent, not with from, so switching to the fragment already
     * shown does nothing. A first visit adds to into frame_details under tag, and later visits
     * just show the existing instance, so each tab fragment keeps its state across switches.
     */
    public void switchFragment(Fragment from, Fragment to, String tag) {
        if (mContent != to) {
            Log.e("mcontent", mContent + "-----" + to);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.frame_details, to, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * 添加底部导航栏的文字颜色及其图片
     * 
     * @param rb
     */
    private void setSize4RB(RadioButton rb) {
        // Only the top drawable (index 1) is resized and reapplied; passing null for the other
        // positions clears any left, right or bottom drawable.
        rb.getCompoundDrawables()[1].setBounds(rb.getWidth(), rb.getHeight(), 32, 32);
        rb.setCompoundDrawables(null, rb.getCompoundDrawables()[1], null, null);
    }

    /**
     * 设置TextView的字体颜色及相对应的控件的显示
     * 
     * @param i
     */
    public void showCol(int i) {

        // Index i posts handler code (i + 1) * 11, so 0 posts 11, 2 posts 33 and 5 posts 66; the
        // tab for i gets home_bottom_textcolor and the others get home_textcolor. The header
        // changes later, when the handler processes the message.
        switch (i) {
            case 0:

                mHandler.sendEmptyMessage(11);

                rbOne.setTextColor(getResources().getColor(R.color.home_bottom_textcolor));
                rbTwo.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbThree.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbFour.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbSix.setTextColor(getResources().getColor(R.color.home_textcolor));
                break;
            case 1:

                mHandler.sendEmptyMessage(22);
                rbOne.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbTwo.setTextColor(getResources().getColor(R.color.home_bottom_textcolor));
                rbThree.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbFour.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbSix.setTextColor(getResources().getColor(R.color.home_textcolor));
               
                break;
            case 2:

                mHandler.sendEmptyMessage(33);
                rbOne.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbTwo.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbThree.setTextColor(getResources().getColor(R.color.home_bottom_textcolor));
                rbFour.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbSix.setTextColor(getResources().getColor(R.color.home_textcolor));
               
                break;
            case 3:
                mHandler.sendEmptyMessage(44);
                rbOne.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbTwo.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbThree.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbFour.setTextColor(getResources().getColor(R.color.home_bottom_textcolor));
                rbSix.setTextColor(getResources().getColor(R.color.home_textcolor));
                
                break;
            case 4:

                mHandler.sendEmptyMessage(55);
                rbOne.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbTwo.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbThree.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbFour.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbSix.setTextColor(getResources().getColor(R.color.home_textcolor));
              
                break;
            case 5:

                mHandler.sendEmptyMessage(66);
                rbOne.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbTwo.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbThree.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbFour.setTextColor(getResources().getColor(R.color.home_textcolor));
                rbSix.setTextColor(getResources().getColor(R.color.home_bottom_textcolor));
                break;
            default:
                break;
        }
    }

    /**
     * 从网络地址加载图片，失败时返回null
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // The buffered stream may still hold up to 1024 bytes; without this flush toByteArray
            // would miss the tail of the image.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            // Only the network stream is closed; out writes into an in-memory array.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Loops until read returns -1 and writes only the count actually read, so a final chunk of 300
     * bytes copies 300 bytes, not the full 1024-byte buffer.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    
    /**
     * 通知
     */
    private TextView noticePaopao;

    // 继承BroadcastReceiver,并加入抽象方法onReceive()实现
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent inc) {
             // Registered for roster.newmessage and roster.subscribe; code 1 makes the handler
             // recount the unread badge.
             mHandler.sendEmptyMessage(1);
        }
    }

    //改变Tab上的标题及图标
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Runs for every code, so the top bar is shown first; code 66 hides it again below.
        	layout_top.setVisibility(View.VISIBLE);
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setPaoPao();
                    break;
                case 11:
                    tv_title.setText(R.string.main_title);
                    tv_title.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                    relayout_left.setVisibility(View.VISIBLE);
                    iv_left_icon.setVisibility(View.VISIBLE);
                    iv_right_icon.setVisibility(View.VISIBLE);
                    // Only the home tab allows the margin swipe that opens the sliding menu; the
                    // other tabs set TOUCHMODE_NONE.
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    tv_right.setVisibility(View.GONE);
                    tv_right_finish.setVisibility(View.GONE);
                    // The home tab recounts the badge, while the other tabs hide it.
                    setPaoPao();
                    break;
                case 22:
                    tv_title.setText(R.string.main_zuoye);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    relayout_left.setVisibility(View.GONE);
                    iv_right_icon.setVisibility(View.GONE);
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    tv_right.setVisibility(View.GONE);
                    tv_right_finish.setVisibility(View.GONE);
                    noticePaopao.setVisibility(View.GONE);
                    break;
                case 33:
                    tv_title.setText(R.string.main_jpq);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    relayout_left.setVisibility(View.GONE);
                    iv_right_icon.setVisibility(View.GONE);
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    tv_right.setVisibility(View.GONE);
                    tv_right_finish.setVisibility(View.GONE);
                    noticePaopao.setVisibility(View.GONE);
                    break;
                case 44:
                    tv_title.setText(R.string.main_qupu);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    relayout_left.setVisibility(View.GONE);
                    iv_right_icon.setVisibility(View.GONE);
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    tv_right.setVisibility(View.GONE);
                    tv_right_finish.setVisibility(View.GONE);
                    noticePaopao.setVisibility(View.GONE);
                    break;
                case 55:
                    tv_title.setText(R.string.main_buy);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    relayout_left.setVisibility(View.GONE);
                    iv_right_icon.setVisibility(View.GONE);
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right_finish.setVisibility(View.GONE);
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    noticePaopao.setVisibility(View.GONE);

                case 66:
                	layout_top.setVisibility(View.GONE);
                    tv_title.setText(R.string.main_my);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    relayout_left.setVisibility(View.GONE);
                    iv_right_icon.setVisibility(View.GONE);
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right_finish.setVisibility(View.GONE);
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    noticePaopao.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private MessageReceiver receiver;
    LeftMenuFragment lmenuFragment;
    RightMenuFragment rmenuFragment;
    /**
     * On connect, the binder is cast to ShowDialogService.MyBinder and that service is asked to
     * show its dialog; the cast holds only for bindings to ShowDialogService.
     */
    ServiceConnection conn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            
            
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ShowDialogService.MyBinder binder = (ShowDialogService.MyBinder) service;
            ShowDialogService s = binder.getService1();
            s.showDialog();
        }
    };

    /**
     * 左右菜单窗口显示的初始化方法
     */
    private void initSlidingMenu() {
        // ----对左右SlidingMenu样式常用属性的设置
        sm = getSlidingMenu();
        // RIGHT mode plus a secondary menu layout gives menus on both sides; the content behind
        // the left side is the frame_menu layout set in onCreate.
        sm.setMode(SlidingMenu.RIGHT);
        sm.setSecondaryMenu(R.layout.frame_right_menu);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffset(190);
        sm.setFadeDegree(0.25f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // replace rather than add, so the left_menu and right_menu containers each hold exactly
        // one menu fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.left_menu, lmenuFragment);
        fragmentTransaction.replace(R.id.right_menu, rmenuFragment);
        fragmentTransaction.commit();
    }

    /* =================================== 左滑出右出以及点击事件处理 */
    private TextView tv_right, tv_title,tv_right_finish;
    private RelativeLayout layout_top,relayout_left;
    private LinearLayout ll_search;
    private ImageView iv_left_icon;

	@Override
	public void onClick(View v) {
		// Runs before every click branch, so any running EditService or FinishService is stopped
		// first; the tv_right and tv_right_finish branches then start their service fresh.
		stopSer();
		switch (v.getId()) {
		case R.id.ll_search:
            SearchActivity.launch(MainActivity.this);
			break;
		case R.id.relayout_left:
            MyMessageActivity.launch(MainActivity.this);
			break;
		case R.id.iv_right_icon:
            // The right icon toggles the secondary menu: it closes the menu when open and opens it
            // otherwise.
            if (sm.isSecondaryMenuShowing()) {
                sm.showContent();
            } else {
                sm.showSecondaryMenu();
            }
			break;

		case R.id.tv_right:
	         // Enters edit mode: swaps the edit button for the finish button, shows relayout_left
	         // with no background and starts EditService.
	         tv_right.setVisibility(View.GONE);
	         tv_right_finish.setVisibility(View.VISIBLE);
	         iv_left_icon.setVisibility(View.GONE);
	         relayout_left.setVisibility(View.VISIBLE);
	         relayout_left.setBackgroundDrawable(null);
	         Intent serverone = new Intent(MainActivity.this,
	    	    EditService.class);
	         startService(serverone);
	         break;
	         
	    case R.id.tv_right_finish:
	    	// Leaves edit mode: restores the edit button and starts FinishService.
	    	tv_right.setVisibility(View.VISIBLE);
	    	tv_right_finish.setVisibility(View.GONE);
	    	 Intent servertwo = new Intent(MainActivity.this,
	    			 FinishService.class);
	    	startService(servertwo);
	    	break;
		}
		
	}
	public void stopSer(){
		// Stopping a service that is not running has no effect, so this can run on every click and
		// on every onStop.
		Intent serverthree = new Intent(MainActivity.this,FinishService.class);
		Intent serverone = new Intent(MainActivity.this,
	    EditService.class);
		Intent servertwo = new Intent(MainActivity.this,FinishService.class);

	        stopService(serverone);
	        stopService(servertwo);
	        stopService(serverthree);
	}
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Back key-down never reaches super: it closes an open menu through toggle, or otherwise goes
     * through the double-press exit check.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (sm.isMenuShowing()) {
                toggle();
            } else {
                exit();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private void exit() {
        // Requires two presses within 2000 ms. A press at 10000 ms shows the toast and stores
        // 10000; a press at 11500 ms (gap 1500) logs out; a press at 12500 ms instead (gap 2500)
        // shows the toast again and resets the time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出发条音乐课", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            logout();
        }
    }

    private UserInfoDB db;
    
    /**
     * 注销用户
     */
    private void logout() { // ------结束服务
        // The connection service is stopped before finishProgram, so it is shut down even though
        // the activities are being finished.
        CommonUtils.stopConnectionService(MainActivity.this);
        CommonUtils.finishProgram();
    }

    /* =================================== end 左滑出右出以及点击事件处理 */

    
    private Intent service;

	/**
	 * Stops the edit and finish services whenever this activity leaves the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopSer();
	}

    // 注册当前receiver
    public void registerRec() {
        // Uses two filters: chat and subscribe events go to the badge receiver, and connection
        // events go to ConnectionReceiver; both are unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.newmessage");
        filter.addAction("roster.subscribe");
        registerReceiver(receiver, filter);

        filter = new IntentFilter();
        filter.addAction("stopConnectionService");
        filter.addAction("is_sso_login");
        registerReceiver(connectionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.remove(MainActivity.this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        // service is non-null only after an "is_sso_login" broadcast has bound ShowDialogService,
        // so unbind runs only when a bind was made.
        if (service != null){
            unbindService(conn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the session resume to the analytics agent and recounts the badge each time the
        // screen becomes visible.
        MobclickAgent.onResume(this);
        setPaoPao();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Badge total is the sum of noticeSum over recent contacts, with null counted as 0, plus the
     * number of unread ADD_FRIEND notices. For example, sums 3, null and 2 with 4 invites of which
     * 1 is unread give 6. The badge is hidden when the total is 0 or the contact list is null.
     */
    private void setPaoPao() {
        List<ChartHisBean> noticesone = null;
        List<Notice> inviteNoticestwo;
        noticesone = MessageManager.getInstance(this).getRecentContactsWithLastMsg();
        inviteNoticestwo = NoticeManager.getInstance(this).getNoticeListByTypeAndPage(Notice.ADD_FRIEND);
        if (noticesone != null && (noticesone.size() > 0 || inviteNoticestwo.size() > 0)) {
            int paoCount = 0;
            int paoCountt = 0;
            for (ChartHisBean c : noticesone) {
                Integer count = c.getNoticeSum();
                paoCount += (count == null ? 0 : count);
            }
          
            for(Notice n : inviteNoticestwo){
                if(n.getStatus()==Notice.UNREAD){
                    paoCountt ++; 
                }
            }
            Log.d("test", "aaaaaaaaaaaaa"+paoCountt);
            paoCount += paoCountt;
            if (paoCount == 0) {
                noticePaopao.setVisibility(View.GONE);
            } else {
                noticePaopao.setText(paoCount + "");
                noticePaopao.setVisibility(View.VISIBLE);
            }
        } else {
            noticePaopao.setVisibility(View.GONE);
        }
    }
    /**
     * 配置加载图片的选项
     */
    private void configOptions() {
        // One placeholder drawable covers loading, an empty URI and failure; RGB_565 uses 2 bytes
        // per pixel instead of the 4 of ARGB_8888, and the displayer rounds corners with radius
        // 90.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defeat_bg)
                .showImageForEmptyUri(R.drawable.defeat_bg).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(90)).build();
    }
    
    private  UserInfo info;
    @SuppressLint("NewApi")
    public void getUserInfo(String id) {
        FTApplication.save_update = true;

        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });

        DaldevikTask task = new DaldevikTask(this, "http://app.musicclass.example/app/ci/userinfo/load.do", true) {

            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                String re = result.getContent();
                if (!StringUtil.isNullWithTrim(re)) {
                    try {
                        
                        JsonUtil util = new JsonUtil(result.getContent());
                            info = (UserInfo) util.getObject(util.getJsonObject(), null, UserInfo.class);
                            // finish does not stop this callback: the id, name and database writes
                            // below still run for a non-"G" category.
                            if(!"G".equals(info.getCategory())){
                                FTApplication.isnotStu = true;
                                MainActivity.this.finish();
                            }else{
                                FTApplication.isnotStu = false;
                            }
                            app.my_id = info.getId();
                            app.my_name = info.getUserName();
                            FTApplication.save_update = false;
                            if(info!=null){
                                saveDb(info);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        task.execute(parameters);
    }
    
    /**
     * 缓存用户信息
     */
    public void saveDb(UserInfo info) {
        
        // Deleting by id before inserting keeps a single cached row per user id.
        db.deleteForId(info.getId());
        db.insertone(info);

    }
    
    /**
     * 持久化一个对象
     * @param name 缓存文件名
     * @param object 要缓存的对象
     */
    public void saveObject(String name, Object object) {
        // Writes the object with Java serialization to an app-private file, replacing any earlier
        // content; a non-Serializable object or an I/O error is printed rather than thrown.
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            fos = this.openFileOutput(name, MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 获取缓存的对象
     * @param name 对象名
     * @return 缓存的对象，读取失败时为null
     */
    public Object getObject(String name) {
        // Returns the deserialized object, or null when the file is missing, unreadable or holds a
        // class that cannot be loaded; errors are printed, not thrown.
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        Object object = null;
        try {
            fis = this.openFileInput(name);
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    public static int isAdd;
    // 得到我关注、粉丝的信息
    public List<User> users_gz;
    public List<User> users_fs;

    public static  int isAdd2;
    public void getData(int pagenum, int perpage, final int type, String keyword) {
        // keyword is sent only when it is not blank. queryType 2 parses Attention records into
        // users_gz with group "关注", and 1 parses Fans records into users_fs with group "粉丝"; any
        // other type leaves both lists empty.
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[] { "queryType", type + "" });
        parameters.add(new String[] { "currentPageNum", pagenum + "" });
        parameters.add(new String[] { "recordsPerPage", perpage + "" });
        if (!StringUtil.isNullWithTrim(keyword)) {
            parameters.add(new String[] { "keyword", keyword + "" });
        }

        DaldevikTask task = new DaldevikTask(this, "http://app.musicclass.example/app/sn/focusinfo/search.do", true) {
            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (!StringUtil.isNullWithTrim(result.getContent())) {
                    users_gz = new ArrayList<User>();
                    users_fs = new ArrayList<User>();
                    if (type == 2)
                    {
                        JsonUtil object = new JsonUtil(result.getContent());
                        try {
                            List<Object> objlist = object.getList("data", Attention.class);
                            if (objlist.size() > 0) {
                                for (int i = 0; i < objlist.size(); i++) {
                                    Attention fs = (Attention) objlist.get(i);
                                    String ji=StringUtil.getJidByName(fs.getByFocusId()).substring(0, StringUtil.getJidByName(fs.getByFocusId()).length()-3);
                                    User user = new User();
                                    user.setGroupName("关注");
                                    // The JID comes from StringUtil.getJidByName applied to the
                                    // followed user's id; the display name is the followed user's
                                    // name.
                                    user.setJID(StringUtil.getJidByName(fs.getByFocusId())); 
                                    user.setName(fs.getByFocusName());
                                    String himg="http://dss.musicclass.example/logo/"+fs.getByFocusIcon();
                                    // The icon URL is stored in app.sp1 under the user's id, and
                                    // commit writes synchronously once per record.
                                    app.sp1.edit().putString(fs.getByFocusId(), himg).commit();
                                    users_gz.add(user);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type == 1) {
                        JsonUtil object = new JsonUtil(result.getContent());
                        try {
                            List<Object> objlist = object.getList("data", Fans.class);
                            if (objlist.size() > 0) {
                                for (int i = 0; i < objlist.size(); i++) {

                                    Fans fs = (Fans) objlist.get(i);
                                    String ji=StringUtil.getJidByName(fs.getFocusId()).substring(0, StringUtil.getJidByName(fs.getFocusId()).length()-3);
                                    User user = new User();
                                    user.setGroupName("粉丝");
                                    // For fans, the id, name and icon come from the focus fields
                                    // instead of the byFocus fields used for followed users.
                                    user.setJID(StringUtil.getJidByName(fs.getFocusId()));
                                    user.setName(fs.getFocusName());
                                    String himg="http://dss.musicclass.example/logo/"+fs.getFocusIcon();
                                    app.sp1.edit().putString(fs.getFocusId(), himg).commit();
                                    users_fs.add(user);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };

        // The callback fills the lists only after the task completes, so callers cannot read
        // users_gz or users_fs right after getData returns.
        task.execute(parameters);
    }

}
