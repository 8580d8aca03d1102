/*
 * Bottom share sheet with four targets: WeChat moments, WeChat friend, QQ friend and QQ zone. The
 * constructor seeds common defaults, shareInfo overrides them, and each per-target setter stores
 * its own values and raises a flag. onClick takes, for the tapped icon, the per-target values when
 * its flag is set and the common values otherwise, and forwards them to ShareUtils. Because
 * shareInfo clears every flag, per-target setters must be called after it to take effect.
 */
package cn.daldevik.latte.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.utils.StringUtil;

/**
 * 分享界面
 * 
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Static theme passed to the Dialog constructor for every instance.
     */
    private static int mTheme = R.style.MyDialog1;
    private Context mContext;

    private ImageView iv_wx_p;
    private ImageView iv_wx_h;
    private ImageView iv_qq_h;
    private ImageView iv_qq_z;

    private ShareUtils shareUtil;
    /**
     * content has no default, so it stays null until shareInfo receives one.
     */
    private String content;
    private String imageUrl;
    private String[] imageUrls;
    private String title;
    private String url;
    /**
     * The constructor replaces this initializer with the app_name string resource.
     */
    private String appName = "发条音乐课";

    /**
     * 微信朋友圈
     */
    private boolean isSetWxRinginfo;
    private String wxRingTitle;
    private String wxRingUrl;
    private String wxRingContent;
    private String wxRingImageUrl;
     
    /**
     * 是否设置微信好友分享信息
     */
    private boolean isSetWxFriendinfo;
    private String wxFriendTitle;
    private String wxFriendUrl;
    private String wxFriendContent;
    private String wxFriendImageUrl;
    
    /**
     * qq好友
     */
    private boolean isSetQQFriendinfo;
    private String qqFriendTitle;
    private String qqFriendUrl;
    private String qqFriendContent;
    private String qqFriendImageUrl;
    
    /**
     * qq空间
     */
    private boolean isSetQQZoneinfo;
    private String qqZoneTitle;
    private String qqZoneUrl;
    private String qqZoneContent;
    
    public ShareDialog(Context context) {
        super(context, mTheme);
        this.title = "标题";
        this.url = "http://www.musicclass.example";
        this.imageUrl = "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif";
        this.imageUrls = new String[] { "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif" };
        mContext = context;
        Window window = getWindow();
        // Replaces the theme's window background with a BitmapDrawable holding no bitmap.
        window.setBackgroundDrawable(new BitmapDrawable());
        appName = context.getString(R.string.app_name);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_sahre);

        iv_wx_p = (ImageView) findViewById(R.id.iv_wx_p);
        iv_wx_h = (ImageView) findViewById(R.id.iv_wx_h);
        iv_qq_h = (ImageView) findViewById(R.id.iv_qq_h);
        iv_qq_z = (ImageView) findViewById(R.id.iv_qq_z);

        iv_wx_p.setOnClickListener(this);
        iv_wx_h.setOnClickListener(this);
        iv_qq_h.setOnClickListener(this);
        iv_qq_z.setOnClickListener(this);
        // Created here rather than in the constructor, using the context kept in mContext. onClick
        // depends on it.
        shareUtil = ShareUtils.getInstance(mContext);
    }
    
    /**
     * 分享
     * @param title
     *     标题
     * @param url
     *      跳转url
     * @param content
     *      内容
     * @param imageUrl
     *     图片url
     */
    public void shareInfo(String title, String url, String content, String imageUrl,
            String[] imageUrls) {
        // Each argument the StringUtil.isNull check rejects is skipped and the previous value is
        // kept, and imageUrls is only replaced when non-null. Example: shareInfo(null, "u", null,
        // null, null) changes only url.
        if (!StringUtil.isNull(title)) {
            this.title = title;
        }
        if (!StringUtil.isNull(url)) {
            this.url = url;
        }
        if (!StringUtil.isNull(content)) {
            this.content = content;
        }
        if (!StringUtil.isNull(imageUrl)) {
            this.imageUrl = imageUrl;
        }
        if (imageUrls != null) {
            this.imageUrls = imageUrls;
        }
        // Clearing all four flags makes the common values win again for every target until a
        // per-target setter runs.
        isSetWxFriendinfo = false;
        isSetWxRinginfo = false;
        isSetQQFriendinfo = false;
        isSetQQZoneinfo = false;
    }
    
    /**
     * 设置微信好友分享信息
     */
    public void setWxFriendShareInfo(String title, String content, String url, String imageUrl){
        isSetWxFriendinfo = true;
        this.wxFriendTitle = title;
        this.wxFriendUrl = url;
        this.wxFriendContent = content;
        this.wxFriendImageUrl = imageUrl;
    }
    
    /**
     * 设置微信朋友圈分享信息
     */
    public void setWxRingShareInfo(String title, String content, String url, String imageUrl){
        isSetWxRinginfo = true;
        this.wxRingTitle = title;
        this.wxRingUrl = url;
        this.wxRingContent = content;
        this.wxRingImageUrl = imageUrl;
    }
    
    /**
     * 设置qq好友分享信息
     */
    public void setQQFriendShareInfo(String title, String content, String url, String imageUrl){
        isSetQQFriendinfo = true;
        this.qqFriendTitle = title;
        this.qqFriendUrl = url;
        this.qqFriendContent = content;
        this.qqFriendImageUrl = imageUrl;
    }
    
    /**
     * 设置qq空间分享信息
     */
    public void setQQZoneShareInfo(String title, String content, String url, String[] imageUrls){
        isSetQQZoneinfo = true;
        this.qqZoneTitle = title;
        this.qqZoneUrl = url;
        this.qqZoneContent = content;
        // Unlike the other setters, this writes the shared imageUrls field, which both QQ zone
        // branches of onClick read. It therefore also changes the images of a later default zone
        // share.
        this.imageUrls = imageUrls;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_wx_p:
            if(!isSetWxRinginfo){
                shareUtil.wechatShare(1, url, title, content, imageUrl);
            }else{
                // When the flag is set, all four values come from the setter, including any nulls
                // it was given. There is no per-field fallback to the common values.
                shareUtil.wechatShare(1, wxRingUrl, wxRingTitle, wxRingContent, wxRingImageUrl);
            }
            break;
        case R.id.iv_wx_h:
            if(!isSetWxFriendinfo){
                shareUtil.wechatShare(0, url, title, content, imageUrl);
            }else{
                shareUtil.wechatShare(0, wxFriendUrl, wxFriendTitle, wxFriendContent, wxFriendImageUrl);
            }
            break;
        case R.id.iv_qq_h:
            if(!isSetQQFriendinfo){
                // Both QQ friend branches pass appName, which only the constructor sets.
                shareUtil.onClickShare_qq(title, content, url, imageUrl, appName);
            }else{
                shareUtil.onClickShare_qq(qqFriendTitle, qqFriendContent, qqFriendUrl, qqFriendImageUrl, appName);
            }
            break;
        // Only the zone share takes the image array rather than the single imageUrl.
        case R.id.iv_qq_z:
            if(!isSetQQZoneinfo){
                shareUtil.shareToQzone(title, content, url, imageUrls);
            }else{
                shareUtil.shareToQzone(qqZoneTitle, qqZoneContent, qqZoneUrl, imageUrls);
            }
            break;
        default:
            break;
        }
    }

}
