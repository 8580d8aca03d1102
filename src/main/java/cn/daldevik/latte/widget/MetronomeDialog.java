/*
 * Metronome dialog that plays a high click on the first beat of each bar and low clicks on the
 * rest. Play starts a background thread that counts beats and sleeps one beat interval between
 * clicks. The interval comes from CustView.textNewAngle_out, and a static CustView flag turns the
 * clicks on and off. A popup sets the beats per bar and another popup sets the instrument label.
 * The owner calls pause and restart around its own lifecycle, and calls stop to end playback and
 * release both sound pools.
 */
package cn.daldevik.latte.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.utils.DensityUtil;
import cn.daldevik.latte.utils.SLog;

/**
 * 自定义的Dialog
 */
public class MetronomeDialog extends Dialog implements View.OnClickListener {
	private View layoutJQPType;
	private View layoutInstrument;
	private PopupWindow popJQPType;
	private PopupWindow popInstrument;
	private ImageView iv_play;
	private ImageView iv_stop;
	
	
	/**
	 * One pool per click sound, filled by initSound at the end of onCreate. soundPlay before
	 * onCreate throws NullPointerException.
	 */
	private SoundPool sndHigh, sndLow;
	private int hitOfHigh, hitOfLow;
	
	private TextView tv_ps;
	private TextView tv_instrument;
	private LinearLayout layout_ps;
	private LinearLayout layout_yq;
	
	/**
	 * Set by setJQPTypeValue. The play thread wraps mPaiIndex back to 0 when it reaches this
	 * value.
	 */
	private int mPaiNum = 2; // 一小节的拍数
	private int mPaiIndex = 0;// 当前小节的第几拍
	/**
	 * volatile so the play thread sees stopPlay's write and leaves its loop.
	 */
	private volatile boolean mIsPlay = false;
	/**
	 * Records at pause whether playback was running, so restart resumes only in that case.
	 */
	private boolean mIsReplay = false;
	private Thread mPlayThread = null;
	
	Context context;

	public MetronomeDialog(Context context) {
		super(context);	
		this.context = context;
	}

	public MetronomeDialog(Context context, int theme) {
		super(context, theme);	
		this.context = context;
	}


	/**
	 * Type 0 plays the high click and any other value plays the low one. Both play at full volume
	 * on both channels, priority 0, no loop, normal rate.
	 */
	public void soundPlay(int soundType) {
		if(soundType == 0) {
			sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);//最左边第一拍
		} else {
			sndLow.play(hitOfLow, 1, 1, 0, 0,1);//下面的拍
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_jiepaiqi);
				
		//类型
		showPopUpJQPType();
		
		//乐器
		showPopUpInstrument();
		
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_stop = (ImageView) findViewById(R.id.iv_stop);
		iv_play.setOnClickListener(this);
		iv_stop.setOnClickListener(this);
		
		iv_play.setVisibility(View.VISIBLE);
		iv_stop.setVisibility(View.GONE);
		
		tv_ps = (TextView) findViewById(R.id.tv_ps);
		tv_instrument = (TextView) findViewById(R.id.tv_instrument);
		
		layout_ps = (LinearLayout) findViewById(R.id.layout_ps);
		layout_ps.setOnClickListener(this);
		
		layout_yq = (LinearLayout) findViewById(R.id.layout_yq);
		layout_yq.setOnClickListener(this);
		
		initSound();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}


	
	private float new_tempFloat;

	private void startPlay() {
		// Shared static flag. The loop below clicks only while it is true, and stopPlay clears it.
		CustView.isDraw = true;
		mIsPlay = true;
		mPlayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(mIsPlay && !Thread.currentThread().isInterrupted()) {
				try {
						if(CustView.isDraw) {
							// With mPaiNum 3, mPaiIndex runs 0 (high) to 1, 1 (low) to 2, 2 (low)
							// to 3, then wraps to 0, giving high, low, low.
							if (mPaiIndex == 0) {
								soundPlay(0);
								mPaiIndex++;
							} else {
								soundPlay(1);
								mPaiIndex++;
								if (mPaiIndex >= mPaiNum) {
									mPaiIndex = 0;
								}
							}
						}
						// Treats textNewAngle_out as beats per minute: 120 gives 60/120*1000 = 500
						// ms. A value of 0 gives Infinity, which casts to Long.MAX_VALUE and the
						// thread sleeps indefinitely.
						new_tempFloat = 60.0f / CustView.textNewAngle_out
								* 1000;
						Thread.sleep((long) new_tempFloat);
					} catch (InterruptedException e) {
						SLog.i("MetronomeDialog", "startPlay InterruptedException");
						// sleep clears the interrupt flag when it throws, so it is set again here
						// and the loop condition ends the thread.
						Thread.currentThread().interrupt();
					}
				}
			}
		});
		mPlayThread.start();
	}
	
	/**
	 * The interrupt wakes a thread in sleep, so it exits without waiting out the rest of the beat
	 * interval.
	 */
	private void stopPlay() {
		CustView.isDraw = false;		
		mIsPlay = false;
		if(mPlayThread != null) {
			mPlayThread.interrupt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ps:
			//类型
			if (popJQPType.isShowing()) {
				popJQPType.dismiss();
			} else {
					// Opens to the right of the view, 5 dp past its width. The offset of minus the
					// view's height lifts the popup so its top lines up with the view's top.
					popJQPType.showAsDropDown(v, v.getWidth()+ DensityUtil.dip2px(context, 5), -v.getHeight());
			}
			break;
		case R.id.layout_yq:
			//乐器
			if (popInstrument.isShowing()) {
				popInstrument.dismiss();
			} else {
					// Shifted 95 dp left and lifted by the view's height.
					popInstrument.showAsDropDown(v, DensityUtil.dip2px(context, -95), -v.getHeight());
			}
			break;
		case R.id.iv_play:
			iv_play.setVisibility(View.GONE);
			iv_stop.setVisibility(View.VISIBLE);
			// Each start begins on the accented first beat.
			mPaiIndex = 0;
			startPlay();
			break;
		case R.id.iv_stop:
			
			iv_play.setVisibility(View.VISIBLE);
			iv_stop.setVisibility(View.GONE);
			stopPlay();
			break;
		}
	}
	
	private void showPopUpJQPType(){	
		layoutJQPType = LayoutInflater.from(getContext()).inflate(R.layout.pop_jpq_ps, null);
		LinearLayout layout = (LinearLayout) layoutJQPType.findViewById(R.id.layout_jpq);
		layout.getBackground().setAlpha(150);
		
		LinearLayout layout_one = (LinearLayout) layoutJQPType.findViewById(R.id.layout_psone);
		LinearLayout layout_two= (LinearLayout) layoutJQPType.findViewById(R.id.layout_pstwo);
		LinearLayout layout_three= (LinearLayout) layoutJQPType.findViewById(R.id.layout_psthree);
		LinearLayout layout_four= (LinearLayout) layoutJQPType.findViewById(R.id.layout_psfour);
		LinearLayout layout_five= (LinearLayout) layoutJQPType.findViewById(R.id.layout_psfive);
		LinearLayout layout_six= (LinearLayout) layoutJQPType.findViewById(R.id.layout_pssix);
		 
	
		 View.OnClickListener jiePaiCListener=new View.OnClickListener(){  
				@Override
				public void onClick(View v) {
					// The tag is a string from the layout, parsed as an int. It indexes
					// R.array.jiepai_type and chooses the bar length.
					int tag = Integer.valueOf(v.getTag().toString());
					setJQPTypeValue(tag);
				}
		};
		
		layout_one.setOnClickListener(jiePaiCListener);
		layout_two.setOnClickListener(jiePaiCListener);
		layout_three.setOnClickListener(jiePaiCListener);
		layout_four.setOnClickListener(jiePaiCListener);
		layout_five.setOnClickListener(jiePaiCListener);
		layout_six.setOnClickListener(jiePaiCListener);
		
		// Width is 80 dp. Focusable and outside-touchable together with a non-null background let
		// a touch outside or Back close the popup.
		popJQPType = new PopupWindow(layoutJQPType, DensityUtil.dip2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
		popJQPType.setFocusable(true);
		popJQPType.setOutsideTouchable(true);
		popJQPType.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void setJQPTypeValue(int tag) {
		// Resets the count so the new meter starts on its accented beat, even while playing.
		mPaiIndex = 0;
		tv_ps.setText(getContext().getResources().getStringArray(R.array.jiepai_type)[tag]);
		
		// Tags 0 and 1 give 2 beats, 2 and 4 give 3, 3 gives 4, 5 gives 6, and any other tag gives
		// 2.
		switch (tag) {
		case 0:
			mPaiNum = 2;
			break;
		case 1:
			mPaiNum = 2;
			break;
		case 2:
			mPaiNum = 3;
			break;
		case 3:
			mPaiNum = 4;
			break;
		case 4:
			mPaiNum = 3;
			break;
		case 5:
			mPaiNum = 6;
			break;
		default:
			mPaiNum = 2;
			break;
		}
		popJQPType.dismiss();
	}
	
	private void showPopUpInstrument() {
		layoutInstrument= LayoutInflater.from(getContext()).inflate(R.layout.pop_jpq_yq, null);
		LinearLayout layout =(LinearLayout) layoutInstrument.findViewById(R.id.layout_instrument);
		layout.getBackground().setAlpha(150);
		
		LinearLayout layout_one= (LinearLayout) layoutInstrument.findViewById(R.id.layout_yqone);
		 
		 
		 View.OnClickListener instrumentCListener=new View.OnClickListener(){  
			@Override
			public void onClick(View v) {
				int tag = Integer.valueOf(v.getTag().toString());
				setInstrumentValue(tag);
			}
		 };
		
		// One option is wired to the listener.
		layout_one.setOnClickListener(instrumentCListener);
			
		popInstrument = new PopupWindow(layoutInstrument, DensityUtil.dip2px(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
		popInstrument.setFocusable(true);
		popInstrument.setOutsideTouchable(true);
		popInstrument.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void setInstrumentValue(int tag) {
		// Changes only the label; the click sounds stay the same.
		tv_instrument.setText(getContext().getResources().getStringArray(R.array.jiepai_instrument)[tag]);
		popInstrument.dismiss();
	}
	
	public void initSound() {
		// Each pool allows 10 streams on the system stream. Loading is asynchronous, so a play
		// before loading finishes makes no sound.
		sndHigh = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sndLow = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		hitOfHigh = sndHigh.load(context, R.drawable.metre1, 0);
		hitOfLow = sndLow.load(context, R.drawable.metre3, 0);
	}
	
	public void restart() {
		// Clears the flag first, so a second restart does not start another thread. mPaiIndex is
		// not reset, so the count resumes where it stopped.
		if(mIsReplay) {
			mIsReplay = false;
			startPlay();
		}
	}
	
	
	public void pause() {
		// Read before stopPlay, which clears mIsPlay.
		mIsReplay = mIsPlay;
		stopPlay();
	}
	
	public void stop() {
		stopPlay();
		// After release the pools play nothing, so the dialog cannot click again after stop.
		sndHigh.release();
		sndLow.release();
		
	}
	

	

}
