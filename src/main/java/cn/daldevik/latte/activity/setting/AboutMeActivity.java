/*
 * Shows the about screen: onCreate inflates the layout, reads the installed app's versionName from
 * PackageManager and writes it after a fixed product label in tv_version. launch is the static
 * entry that starts this activity from any Context.
 */
package cn.daldevik.latte.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;

@NavigationConfig(titleId = R.string.menu_about)
@SuppressLint("NewApi")
/**
 * 关于我们
 *
 */
public class AboutMeActivity extends BaseActivity {
    private ImageView iv_setting_aboutme;
    private TextView tv_version;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutme);
        iv_setting_aboutme = (ImageView) findViewById(R.id.iv_setting_aboutme);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // A lookup failure is only printed. The label below is still set, with whatever value
        // version holds at that point.
        try {
            version = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_version.setText("发条音乐课Android版-V" + version);
    }

    /**
     * Asks PackageManager for this app's own package with flags 0 and returns its versionName.
     * NameNotFoundException propagates to the caller.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 读取当前应用包的信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutMeActivity.class);
        context.startActivity(intent);
    }
}
