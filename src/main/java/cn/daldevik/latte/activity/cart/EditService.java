package cn.daldevik.latte.activity.cart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 购物车编辑: started by MainActivity's tv_right; each start tells the cart screens to enter edit
 * mode (broadcast "cart_edit_ser"). MainActivity stops it.
 */
public class EditService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent("cart_edit_ser"));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
