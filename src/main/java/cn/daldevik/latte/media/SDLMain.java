/*
 * Opens a live stream using MediaLogic's static handle, stream and screen size, and starts
 * playback on the same handle when the open succeeds.
 */
package cn.daldevik.latte.media;

import android.util.Log;

class SDLMain implements Runnable
{
    @Override
    public void run()
    {
     
    	int iret = MediaLogic.NativeopenLiveHandle(MediaLogic.playHandleId,MediaLogic.mliveStream,MediaLogic. m_screenWidth, MediaLogic.m_screenHeight,1, 0, 30);
        // Play only when the live handle was opened successfully
        if(iret !=0 && iret !=-1)
        {
        	MediaLogic.NativePlayFFmpegByHandle(MediaLogic.playHandleId);
        }
        
        // Reached on every path, so the open result is logged even when playback was skipped.
        String strresult = String.format("SDL thread terminated  111111111111111111111111111111111111111111 %d",iret);
        Log.v("SDL", strresult);
    }
}
