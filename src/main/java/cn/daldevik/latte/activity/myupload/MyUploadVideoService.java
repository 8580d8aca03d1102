/*
 * A service with no work of its own that returns null from onBind, so it cannot be bound.
 */
package cn.daldevik.latte.activity.myupload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyUploadVideoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
