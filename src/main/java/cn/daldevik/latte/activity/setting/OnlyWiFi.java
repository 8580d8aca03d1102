/*
 * Broadcast receiver whose onReceive returns without acting on any delivered intent.
 */
package cn.daldevik.latte.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 只用wifi环境下
 *
 */
public class OnlyWiFi extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
