/*
 * Records microphone PCM on its own thread and hands each block to a native encoder identified by
 * a handle. init stores the handle, rate and channel count and starts the thread. The thread loops
 * until stop clears a volatile flag, then stops and releases the recorder.
 */
package cn.daldevik.latte.media;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

@SuppressLint("NewApi") public class AudioCapture {
	private long m_encoder = 0;
	private int m_channeles;
	private int m_samplerate;
	private int frameSize;
	private byte[] processedData;
	/**
	 * volatile so that a stop call from another thread is seen by the recording loop; it is never
	 * set back to true, so after stop a later init ends its loop at once.
	 */
	private volatile boolean isPublishAudio = true;
	
    private native int AudioBufferProcess(long am_encoder,short[] buffer, int buffsize);
    private native int changewavtoaac();
    
    
    public int init(long encoder,int samplerate,int channles)
    {
    	m_encoder = encoder;
    	m_samplerate = samplerate;
    	m_channeles = channles;
    	Thread thread = new Thread(new Runnable() {  
	        public void run() {  
	        	startAudio();
	        }  
	   });  
	   thread.start();
        return 0;
    }
    
    public long getHandler()
    {
    	return m_encoder;
    }

    /** Ends the recording thread, which then stops and releases the microphone. */
    public void stop()
    {
    	isPublishAudio = false;
    }
    
	private void startAudio()
	{
		// Each read asks for up to 1024 16-bit samples; bufferRead is the number of samples
		// actually read, and only that many are passed on.
		frameSize = 1024; 
		int channleconfig = AudioFormat.CHANNEL_IN_MONO;
		if(m_channeles>1)
			channleconfig = AudioFormat.CHANNEL_IN_STEREO;
		int bufferSize = AudioRecord.getMinBufferSize(m_samplerate, channleconfig, AudioFormat.ENCODING_PCM_16BIT);
		short[] mAudioRecordBuffer = new short[frameSize]; 
		AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
																	   m_samplerate,
																	   channleconfig, 
																	   AudioFormat.ENCODING_PCM_16BIT, 
																	   bufferSize); 
		try {
		mAudioRecord.startRecording(); 
		while (isPublishAudio) 
		{ 
 
			int bufferRead = mAudioRecord.read(mAudioRecordBuffer, 0, frameSize);
			if (bufferRead > 0) 
			{
				try
				{
					AudioBufferProcess(m_encoder, mAudioRecordBuffer, bufferRead);
				}catch(Exception e){
					e.printStackTrace();
				}
				} 
		} 
		// 停止  
		mAudioRecord.stop(); 
		} finally {
		// 释放  
		mAudioRecord.release(); 
		}
	}
}
