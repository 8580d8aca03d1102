/*
 * Drives the device camera for the local stream. openCamera opens it, beginVideoCapture sets up
 * the preview and attaches a new H264Encoder as the preview callback, and onDestroy detaches and
 * releases it. openCamera must run before beginVideoCapture, and again after onDestroy, because
 * both rely on mCamera being set.
 */
package cn.daldevik.latte.media;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.List;

public class VideoCapture implements Camera.PictureCallback
{
	 private Camera mCamera;
	 private boolean mPreviewRunning;	  
	 
	 private long mHandle;
	 private H264Encoder mEncoder;
	 
	public VideoCapture( )
	{
		mCamera = null;
		mPreviewRunning = false;
		mHandle = 0;
	}
	
	public  void openCamera()
	{
		mCamera = android.hardware.Camera.open();
	}

	 @SuppressLint("NewApi")
	public  void beginVideoCapture(SurfaceHolder holder,int format, int width, int height,String strurl) 
	 {
		 if(mPreviewRunning)
		 {
			 mCamera.stopPreview();
		 }
		 
		 Camera.Parameters p = mCamera.getParameters();

		 // The preview keeps the camera's current size, and the encoder gets that same size, so
		 // frames match the encoder's dimensions.
		 Camera.Size sizepr = p.getPreviewSize();
		p.setPreviewSize(sizepr.width, sizepr.height);
		
		
		List<Integer> formatsList=p.getSupportedPreviewFormats();
		// NV21 is chosen only when the camera lists it; otherwise the camera's existing format
		// stays.
		if(formatsList.contains(ImageFormat.NV21)) 
		 {
			 p.setPreviewFormat(ImageFormat.NV21);
		 }
		 
		 List<Integer> ratelist=p.getSupportedPreviewFrameRates();
		 for (int i=0;i<ratelist.size();i++)
		 {
		 }
		 
		 Camera.PreviewCallback cb=null;
		 // Every call builds a new encoder with its own native handle and audio thread, at 30
		 // frames per second; the previous encoder's audio thread ends.
		 if (mEncoder != null)
			 mEncoder.maudio.stop();
		 cb = mEncoder = new H264Encoder(sizepr.width,sizepr.height,30,strurl);
		 mCamera.setPreviewCallback(cb);
		 mCamera.setParameters(p); 
		 try 
		 {
			 mCamera.setPreviewDisplay(holder);
		 } catch (Exception ex) 
		 {			        
			 ex.printStackTrace();
			 mPreviewRunning = false;
			 return;
		 }
		 
		 // Preview starts only after the display was attached to the holder.
		 mCamera.startPreview();
		 mPreviewRunning = true;
    }
        
    @Override
	public void onPictureTaken(byte[] imageData, Camera c) 
    {
    }


    public void onDestroy()
   	{
   		if (mEncoder != null)
   			mEncoder.maudio.stop();
   		if(mCamera!=null)
   		{
   			// The callback is cleared before the preview stops so no more frames reach the
   			// encoder, and mCamera is set to null so a later beginVideoCapture needs openCamera
   			// first.
   			mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
       	    mPreviewRunning = false;
   			mCamera.release();
   			mCamera = null;
   		}

	
   	}
}
