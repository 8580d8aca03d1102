package cn.daldevik.latte.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 视频播放控件 of the live and found screens (streams and uploaded videos); it sizes itself as
 * VideoView1 does.
 */
public class VideoView2 extends VideoView1 {

	public VideoView2(Context context) {
		super(context);
	}

	public VideoView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
