/*
 * Feeds camera preview frames to a native encoder whose handle CaptureInit returns, and starts an
 * AudioCapture on the same handle. The constructor creates the handle once, onPreviewFrame uses it
 * for every frame and finalize closes it.
 */
package cn.daldevik.latte.media;

import android.hardware.Camera;
import android.util.Log;

import java.io.RandomAccessFile;

class H264Encoder implements Camera.PreviewCallback
{
	      long encoder = 0;
	   RandomAccessFile raf = null ;
	   byte[] h264Buff = null;
	   AudioCapture maudio = new AudioCapture();
    
    static 
    {    	
        // Runs once when the class loads, before any native method here can be called.
        System.loadLibrary("H264Android");
    }
    private H264Encoder()
    {
    	
    }
    
    public H264Encoder(int width,int height,int frameRate,String m_strPubUrl)
    {
    	// 44100 is passed both here as srate and to maudio.init, so the audio thread records at
    	// the rate the native side was set up with; a handle of 0 means no audio thread starts.
    	encoder = CaptureInit(m_strPubUrl, 44100, 100, 1, 1, width, height, frameRate, 1);
    	if(encoder != 0)
    	   maudio.init(encoder, 44100, 1);
    }
            
    private native long CaptureInit(String url,int srate,int abitrate,int chanle,int aconfig,int vwidth, int vheight, int frameRate, int vbitrate);    
    
    private native int VideoBufferProcess(long avencoder,byte[] buffer,int bufferSize);    
    
    private native int VideoClose(long avencoder);

    /**
     * The native handle is closed only when this object is garbage-collected; the audio thread,
     * which passes that handle on, ends first.
     */
    protected void finalize() 
	{
		maudio.stop();
		VideoClose(encoder);  
        if(raf != null)
        {
        	try
        	{
        		raf.close();
        	}
        	catch(Exception e)
        	{
        		Log.v("System.out", e.toString());
        	}
        }
    	try 
    	{
			super.finalize();
		} catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{
	
    	int result = VideoBufferProcess(encoder, data, data.length);
    	if(result<0)
       	{
    		System.out.print("compressbufffer failed now exittttttttttttttttttttttt");
       	}
    	
	}   
}
