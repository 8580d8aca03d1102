package cn.daldevik.latte.media;

import android.content.Context;
import android.view.SurfaceView;

/** Surface the native player draws the live stream on; motion events go to MediaLogic. */
public class VideoPlayRemoteSurface extends SurfaceView 
{
	public VideoPlayRemoteSurface(Context context)
	{
		super(context);
		setFocusable(true);
		setOnGenericMotionListener(new SDLGenericMotionListener_API12());
	}
}
