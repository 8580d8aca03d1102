/*
 * A surface view that shows the camera preview and publishes it to a fixed stream URL through one
 * VideoCapture kept in a static field. The constructor opens the camera and every size change
 * restarts capture. Destroying the surface releases the camera until the next surfaceCreated
 * reopens it.
 */
package cn.daldevik.latte.media;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Local camera preview surface; starts capturing and publishing
    the stream once the surface has a size.
*/
public class VideoPlayLocalSurface extends SurfaceView implements SurfaceHolder.Callback {


    public static String m_strPubUrl;
    /**
     * Static, so a newly built surface replaces the capture object that earlier instances used.
     */
    public static VideoCapture videoCapture;
    public static VideoCapture audioCapture;
    private static final String g_strPubUrl   = "rtmp://stream.example:9935/live/11";
    private boolean m_bCameraReleased = false;
    // Startup    
    public VideoPlayLocalSurface(Context context)
    {
        super(context);
        getHolder().addCallback(this); 

        setFocusable(true);
        requestFocus();
        videoCapture = new VideoCapture();
        videoCapture.openCamera();
        m_strPubUrl = new String();
        m_strPubUrl = g_strPubUrl;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        Log.v("SDL", "surfaceCreated()");
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        if (m_bCameraReleased) {
            videoCapture.openCamera();
            m_bCameraReleased = false;
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder,int format, int width, int height) 
    {
    	// Called after surfaceCreated and again on each size change; each call builds a fresh
    	// encoder through beginVideoCapture.
    	videoCapture.beginVideoCapture(holder,format, width, height,m_strPubUrl);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {        
    	// Releases the camera; surfaceCreated opens it again when the surface returns.
    	videoCapture.onDestroy();
    	m_bCameraReleased = true;
    }
}
