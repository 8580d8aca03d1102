package cn.daldevik.latte.activity.cart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 购物车编辑完成: started by MainActivity's tv_right_finish; each start tells the cart screens to
 * leave edit mode (broadcast "cart_finish_ser"). MainActivity stops it.
 */
public class FinishService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent("cart_finish_ser"));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
