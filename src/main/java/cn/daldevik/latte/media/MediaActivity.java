/*
 * Hosts the media screen and forwards its lifecycle to a MediaLogic instance, which it keeps in
 * static fields together with the layout and the two video surfaces. onCreate builds MediaLogic
 * and gives it the screen size, then creates the remote play surface and the local capture surface
 * and hands both over. onDestroy lets MediaLogic finish before both classes reset their static
 * state, so a later launch starts from null fields. getSystemServiceFromUiThread lets another
 * thread fetch a system service by blocking until the UI thread has looked it up.
 */
package cn.daldevik.latte.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;

public class MediaActivity extends Activity 
{
	/**
	 * Static so that code without an activity reference can reach these objects; they stay set
	 * until initialize clears them.
	 */
	protected static ViewGroup mLayout;
	protected static VideoPlayRemoteSurface mSurface;
	protected static VideoPlayLocalSurface m_localSurface;
	protected static MediaLogic mSingleton;

    protected static final int COMMAND_USER = 0x8000;
    static final int COMMAND_CHANGE_TITLE = 1;
    static final int COMMAND_UNUSED = 2;
    static final int COMMAND_TEXTEDIT_HIDE = 3;

    public static void initialize() 
    {
        mSingleton = null;
        mLayout = null;
        mSurface = null;
        m_localSurface = null;
    }  
    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
    {
    	Log.v("MediaActivity", "onCreate():" + mSingleton);
        super.onCreate(savedInstanceState);  
        mSingleton = new MediaLogic(this);
        MediaLogic.initialize();
        // So we can call stuff from static callbacks
        mSingleton.setActivity(this);
        
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The full display size is passed as the play window size before the surfaces are created.
        int width = display.getWidth();  
        int height = display.getHeight();
        mSingleton.SetPlayWindowSize(width, height);         
        mSingleton.setActivity(this);
        mLayout = new AbsoluteLayout(this);
        mSingleton.onCreate(savedInstanceState);
        mSurface = new VideoPlayRemoteSurface(getApplication());
        m_localSurface = new VideoPlayLocalSurface(getApplication());
        mSingleton.SetPlaySurface( mSurface);
        mSingleton.SetCaptureSurface(m_localSurface);
    }
    
    @Override
    protected void onPause() {
        Log.v("MediaActivity", "onPause()");
        super.onPause();
        mSingleton.onPause();
    }
    
    @Override
    protected void onStop() {
        Log.v("MediaActivity", "onPause()");
        super.onStop();
    }
    
    @Override
	protected void onResume() {
        Log.v("MediaActivity", "onResume()");
        super.onResume();
        mSingleton.onResume();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v("MediaActivity", "onWindowFocusChanged(): " + hasFocus);

        mSingleton.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void onLowMemory() {
        Log.v("MediaActivity", "onLowMemory()");
        super.onLowMemory();
        mSingleton.onLowMemory();
    }
    
    @Override
    protected void onDestroy() 
    {
        Log.v("MediaActivity", "onDestroy()11111");
        mSingleton.onDestroy();
        
        super.onDestroy();        
        // Reset everything in case the user re opens the app
        MediaLogic.initialize();
        initialize();
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not call the default handler, so this activity is not finished; it only opens
    	// OpDetailNoBuyActivity on top.
    	Intent intent = new Intent(this, OpDetailNoBuyActivity.class);
    	this.startActivity(intent);
    }

    /** 
     * Swallows the volume, camera and zoom keys; every other key event
     * goes through the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || 
            keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_CAMERA ||
			keyCode == KeyEvent.KEYCODE_ZOOM_IN ||
			keyCode == KeyEvent.KEYCODE_ZOOM_OUT
          ) {
            return false;
        }
        
        return super.dispatchKeyEvent(event);
    }

    protected boolean onUnhandledMessage(int command, Object param) 
    {
        return false;
    }

    //
    // Get the current system service to be called off the UI thread.
    //
    // Example: 
    //     AudioManager mAudioManager = (AudioManager) this.getSystemServiceFromUiThread(Context.AUDIO_SERVICE);
    //
    public Object getSystemServiceFromUiThread(final String name) 
    {
        // Slot 0 holds the service and slot 1 marks that the lookup ran, so a null service can
        // still be told apart from a lookup that has not happened yet.
        final Object[] results = new Object[2];
        synchronized (results) 
        {
            this.runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    synchronized (results) 
                    {
                        results[0] = MediaActivity.this.getSystemService(name);
                        results[1] = Boolean.TRUE;
                        results.notify();
                    }
                }
            });
            // When called on the UI thread, runOnUiThread runs the runnable at once and the
            // reentrant lock lets it in, so slot 1 is already set and the wait is skipped. Off the
            // UI thread, the runnable blocks on the lock until wait releases it.
            if (results[1] == null) 
            {
                // An interrupt ends the wait early, and the method then returns whatever slot 0
                // holds, possibly null.
                try { results.wait(); } 
                catch (InterruptedException ex) { ex.printStackTrace(); }
            }
        }
        return results[0];
    }
}
