/*
 * Runs a metronome screen. The user picks a time signature and an instrument from two popups, and
 * a tempo through the shared static state of CustView. Pressing play starts a java.util.Timer
 * whose task posts beat messages to a main-thread Handler; that handler advances a per-signature
 * beat counter, highlights the current beat dot and plays an accent or normal click from two
 * SoundPools. The Timer period is derived from CustView.textNewAngle_out on every tick and is
 * rewritten by reflection whenever it changes. Signature, tempo and instrument can be saved to
 * MetronomeRecordDB, and picking a saved row in the list popup reapplies its signature and tempo.
 */
package cn.daldevik.latte.fragment.home;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.MetronomeCommonAdapter;
import cn.daldevik.latte.db.MetronomeRecordDB;
import cn.daldevik.latte.entity.MetronomeRecord;
import cn.daldevik.latte.utils.DensityUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.CustView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for its own main buttons; the rows inside the popups get their own
 * anonymous listeners instead.
 */
public class FragmentMetronome extends Fragment implements OnClickListener {
	private ImageView indicator;
	/**
	 * Close button inside the saved-records popup; it is looked up in showPopUpTwo, not in the
	 * fragment layout.
	 */
	public ImageView ic_close;
	/** 保存按钮 */
	private LinearLayout layout_save;
	/** 节拍布局按钮 */
	private LinearLayout layout_beats;
	/**
	 * Opens the saved-records popup poptwo at the bottom of the window.
	 */
	private LinearLayout layout_cy;
	/**
	 * Content view of the time-signature popup pop, inflated in showPopUp.
	 */
	private View popup_view;
	private PopupWindow pop;
	/** 拍子选择布局按钮 */
	private LinearLayout layout_ps;
	/**
	 * Opens the instrument popup popthree.
	 */
	private LinearLayout layout_yq;

	/** 播放 */
	public ImageView iv_play;
	/** 停止 */
	public ImageView iv_stop;
	/** 1-6拍子 */
	private ImageView iv_one, iv_two, iv_three, iv_four, iv_five, iv_six;
	/**
	 * Containers that are shown and hidden together with the matching iv_ dots by the show*P
	 * methods.
	 */
	private LinearLayout layout_point_1, layout_point_2, layout_point_3,
			layout_point_4, layout_point_5, layout_point_6;
	/**
	 * tv_ps shows the chosen time signature and also anchors poptwo's window; tv_instrument shows
	 * the chosen instrument.
	 */
	private TextView tv_ps,tv_instrument;
	/**
	 * Must be assigned before showPopUpTwo runs, because that method queries it to fill the list.
	 */
	private MetronomeRecordDB jpqDb;

	/**
	 * The tempo dial; this class reads and writes its state only through CustView's static fields,
	 * not through this reference.
	 */
	private CustView imageView3;
	/** 保存数据库数据的字段 */
	/** 节拍 */
	private String jiepai = "2/2";
	/** 速度 */
	private float tempo = 30.0f;
	/** 乐器 */
	private String jp_type = "木鱼";

	/** 记录节拍点位置-默认为1 */
	private int one = 1, two = 1, three = 1, four = 1, five = 1,
			click_sign = 0;
	/**
	 * Two separate pools: sndHigh holds the accent click played on beat one and sndLow the click
	 * for the other beats. Both are recreated by initJp.
	 */
	private SoundPool sndHigh, sndLow;
	/**
	 * Sample ids returned by SoundPool.load and passed to play; each is only valid in the pool
	 * that loaded it.
	 */
	private int hitOfHigh, hitOfLow;
	/**
	 * Instrument popup, 100dp wide, built in showPopUpThree.
	 */
	private PopupWindow popthree;
	private View popup_viewthree;
	/**
	 * Saved-records popup, full width and 300dp tall, built in showPopUpTwo.
	 */
	private PopupWindow poptwo;
	private View popup_viewtwo;
	/**
	 * Backs the saved-records list; saveToDb refills it after a successful insert.
	 */
	private MetronomeCommonAdapter adapter;
	/**
	 * A new Timer is created on every play press and is cancelled in stop_1 or by the next play press.
	 */
	Timer mytimer;
	/**
	 * Set by play and cleared by stop. onStart and onStop only toggle CustView.isDraw while this
	 * is true.
	 */
	private boolean is_playing;

	/**
	 * setRetainInstance(true) keeps this instance and its fields across configuration changes,
	 * while onCreateView still runs for each new view hierarchy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * Order matters here: jpqDb is needed by showPopUpTwo, and the popups must exist before any
	 * click in initView's listeners can reach pop, poptwo or popthree.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_jiepaif, container, false);
		jpqDb = MetronomeRecordDB.getInstance(getActivity());
		// Cleared on every view rebuild, so onStart will not re-enable CustView.isDraw until play
		// is pressed again.
		is_playing = false;
		showPopUp();
		showPopUpTwo();
		showPopUpThree();
		initView(view);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Looks up every view in the inflated layout, attaches this fragment as listener to the
	 * clickable ones and then loads the click sounds.
	 */
	@SuppressLint("NewApi")
	public void initView(View v) {
		imageView3 = (CustView) v.findViewById(R.id.imageView3);
		layout_save = (LinearLayout) v.findViewById(R.id.layout_save);
		layout_beats = (LinearLayout) v.findViewById(R.id.layout_beats);
		// Alpha 150 out of 255 makes the beat bar background partly transparent.
		layout_beats.getBackground().setAlpha(150);
		layout_save.setOnClickListener(this);
		iv_one = (ImageView) v.findViewById(R.id.iv_one);
		iv_two = (ImageView) v.findViewById(R.id.iv_two);
		iv_three = (ImageView) v.findViewById(R.id.iv_three);
		iv_four = (ImageView) v.findViewById(R.id.iv_four);
		iv_five = (ImageView) v.findViewById(R.id.iv_five);
		iv_six = (ImageView) v.findViewById(R.id.iv_six);
		layout_point_1 = (LinearLayout) v.findViewById(R.id.layout_point_1);
		layout_point_2 = (LinearLayout) v.findViewById(R.id.layout_point_2);
		layout_point_3 = (LinearLayout) v.findViewById(R.id.layout_point_3);
		layout_point_4 = (LinearLayout) v.findViewById(R.id.layout_point_4);
		layout_point_5 = (LinearLayout) v.findViewById(R.id.layout_point_5);
		layout_point_6 = (LinearLayout) v.findViewById(R.id.layout_point_6);
		layout_cy = (LinearLayout) v.findViewById(R.id.layout_cy);
		layout_cy.setOnClickListener(this);
		iv_play = (ImageView) v.findViewById(R.id.iv_play);
		iv_stop = (ImageView) v.findViewById(R.id.iv_stop);
		iv_play.setOnClickListener(this);
		iv_stop.setOnClickListener(this);
		tv_ps = (TextView) v.findViewById(R.id.tv_ps);
		tv_instrument=(TextView)v.findViewById(R.id.tv_instrument);
		layout_ps = (LinearLayout) v.findViewById(R.id.layout_ps);
		layout_ps.setOnClickListener(this);
		layout_yq=(LinearLayout)v.findViewById(R.id.layout_yq);
		layout_yq.setOnClickListener(this);
		initJp();

	}

	/**
	 * Resets all six dots to the idle drawable, then posts a message from 11 to 15 so the handler
	 * sets how many dots are visible. Indices 0 and 1 both post 11, the two-dot layout. Example:
	 * num 3 posts 13, which runs showfourP. Indices outside 0 to 5 only reset the drawables.
	 */
	public void showP(int num) {
		iv_one.setImageDrawable(getResources().getDrawable(
				R.drawable.shape_metronome_point_3));
		iv_two.setImageDrawable(getResources().getDrawable(
				R.drawable.shape_metronome_point_3));
		iv_three.setImageDrawable(getResources().getDrawable(
				R.drawable.shape_metronome_point_3));
		iv_four.setImageDrawable(getResources().getDrawable(
				R.drawable.shape_metronome_point_3));
		iv_five.setImageDrawable(getResources().getDrawable(
				R.drawable.shape_metronome_point_3));
		iv_six.setImageDrawable(getResources().getDrawable(
				R.drawable.shape_metronome_point_3));
		if (num == 0)
			handler.sendEmptyMessage(11);
		else if (num == 1)
			handler.sendEmptyMessage(11);
		else if (num == 2)
			handler.sendEmptyMessage(12);
		else if (num == 3)
			handler.sendEmptyMessage(13);
		else if (num == 4)
			handler.sendEmptyMessage(14);
		else if (num == 5)
			handler.sendEmptyMessage(15);

	}

	/**
	 * Shows the first two dots and their containers and hides the rest; the three following
	 * methods do the same for three, four and six dots.
	 */
	public void showtwoP() {
		iv_one.setVisibility(View.VISIBLE);
		iv_two.setVisibility(View.VISIBLE);
		iv_three.setVisibility(View.GONE);
		iv_four.setVisibility(View.GONE);
		iv_five.setVisibility(View.GONE);
		iv_six.setVisibility(View.GONE);
		layout_point_1.setVisibility(View.VISIBLE);
		layout_point_2.setVisibility(View.VISIBLE);
		layout_point_3.setVisibility(View.GONE);
		layout_point_4.setVisibility(View.GONE);
		layout_point_5.setVisibility(View.GONE);
		layout_point_6.setVisibility(View.GONE);
	}

	public void showthreeP() {
		iv_one.setVisibility(View.VISIBLE);
		iv_two.setVisibility(View.VISIBLE);
		iv_three.setVisibility(View.VISIBLE);
		iv_four.setVisibility(View.GONE);
		iv_five.setVisibility(View.GONE);
		iv_six.setVisibility(View.GONE);
		layout_point_1.setVisibility(View.VISIBLE);
		layout_point_2.setVisibility(View.VISIBLE);
		layout_point_3.setVisibility(View.VISIBLE);
		layout_point_4.setVisibility(View.GONE);
		layout_point_5.setVisibility(View.GONE);
		layout_point_6.setVisibility(View.GONE);
	}

	public void showfourP() {
		iv_one.setVisibility(View.VISIBLE);
		iv_two.setVisibility(View.VISIBLE);
		iv_three.setVisibility(View.VISIBLE);
		iv_four.setVisibility(View.VISIBLE);
		iv_five.setVisibility(View.GONE);
		iv_six.setVisibility(View.GONE);
		layout_point_1.setVisibility(View.VISIBLE);
		layout_point_2.setVisibility(View.VISIBLE);
		layout_point_3.setVisibility(View.VISIBLE);
		layout_point_4.setVisibility(View.VISIBLE);
		layout_point_5.setVisibility(View.GONE);
		layout_point_6.setVisibility(View.GONE);
	}

	/**
	 * Makes all six dots and containers visible.
	 */
	public void showsixP() {
		iv_one.setVisibility(View.VISIBLE);
		iv_two.setVisibility(View.VISIBLE);
		iv_three.setVisibility(View.VISIBLE);
		iv_four.setVisibility(View.VISIBLE);
		iv_five.setVisibility(View.VISIBLE);
		iv_six.setVisibility(View.VISIBLE);
		layout_point_1.setVisibility(View.VISIBLE);
		layout_point_2.setVisibility(View.VISIBLE);
		layout_point_3.setVisibility(View.VISIBLE);
		layout_point_4.setVisibility(View.VISIBLE);
		layout_point_5.setVisibility(View.VISIBLE);
		layout_point_6.setVisibility(View.VISIBLE);
	}

	/**
	 * Releases any earlier pools first, so that calling this again from a rebuilt view replaces
	 * the pools instead of adding new ones. Each pool allows 10 streams on STREAM_SYSTEM. Loading
	 * is asynchronous, so a play call that arrives before a sample has finished loading makes no
	 * sound.
	 */
	public void initJp() {
		if (sndHigh != null)
			sndHigh.release();
		if (sndLow != null)
			sndLow.release();
		sndHigh = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sndLow = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		hitOfHigh = sndHigh.load(getActivity(), R.drawable.metre1, 0);
		hitOfLow = sndLow.load(getActivity(), R.drawable.metre3, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so all view and sound updates
	 * run there. Codes 1 to 5 are beat ticks from the Timer, 11 to 15 come from showP, 88 carries
	 * a tempo string, and other codes such as the 99 from stop_1 fall to default.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Two-beat cycle kept in one, toggling 1 then 2. State 1 lights dot one with the
			// accent drawable and plays the high click; state 2 lights dot two and plays the low
			// click. The timer sends this for jpone and for jptwo.
			case 1:
				if (one == 1) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_1));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);
					one = 2;
				} else {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					one = 1;
				}
				break;
			// Three-beat cycle kept in two: 1, 2, 3, then back to 1. Only the first step plays the
			// high click. Sent for jpthree.
			case 2:
				if (two == 1) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_1));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);
					two = 2;
				} else if (two == 2) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					two = 3;
				} else if (two == 3) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					two = 1;
				}

				break;
			// Four-beat cycle kept in three. Example: from a fresh play, ticks light dots 1, 2, 3,
			// 4 and then dot 1 again. Sent for jpfour.
			case 3:
				if (three == 1) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_1));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);
					three = 2;
				} else if (three == 2) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					three = 3;
				} else if (three == 3) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					three = 4;
				} else if (three == 4) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					three = 1;
				}

				break;
			// Three-step cycle kept in four over the first three dots. Sent for jpfive.
			case 4:
				if (four == 1) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_1));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);
					four = 2;
				} else if (four == 2) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					four = 3;
				} else if (four == 3) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					four = 1;
				}

				break;
			// Six-beat cycle kept in five that redraws all six dots on each step. Sent for jpsix.
			case 5:
				if (five == 1) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_1));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_five.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_six.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndHigh.play(hitOfHigh, 1, 1, 0, 0, 1);
					five = 2;
				} else if (five == 2) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_five.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_six.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					five = 3;
				} else if (five == 3) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_five.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_six.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					five = 4;
				} else if (five == 4) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_five.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_six.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					five = 5;
				} else if (five == 5) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_five.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					iv_six.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					five = 6;
				} else if (five == 6) {
					iv_one.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_two.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_three.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_four.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_five.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_3));
					iv_six.setImageDrawable(getResources().getDrawable(
							R.drawable.shape_metronome_point_2));
					sndLow.play(hitOfLow, 1, 1, 0, 0, 1);
					five = 1;
				}
				break;
			// Visibility messages posted by showP; they only change how many dots are shown, not
			// the beat counters.
			case 11:
				showtwoP();
				break;
			case 12:
				showthreeP();
				break;
			case 13:
				showfourP();
				break;
			case 14:
				showthreeP();
				break;
			case 15:
				showsixP();
				break;

			// Sets the tempo from a saved record. Float.parseFloat throws NumberFormatException
			// for text that is not numeric; the caller only checks that the text is not blank.
			case 88: {
				String f = (String) msg.obj;
				tempo = Float.parseFloat(f);
				// Picks the dial band from the tempo: below 90 gives 0, 90 up to 150 gives 1, 150
				// up to 240 gives 2, and 240 or more gives 3. Example: tempo 200 gives count 2.
				if (tempo >= 90 && tempo < 150) {
					CustView.count = 1;
				} else if (tempo >= 150 && tempo < 240) {
					CustView.count = 2;
				} else if (tempo >= 240) {
					CustView.count = 3;
				} else {
					CustView.count = 0;
				}
				// Each tempo unit is 6 angle units, and each count step removes 60 units, which is
				// 360. Example: tempo 120, count 1 and MIN_TEMPO 30 give (120 - 30 - 60) * 6 =
				// 180.
				CustView.newAngle = (int) ((tempo - CustView.MIN_TEMPO - 60
						* CustView.count) * 6);
				// Redraws the dial with the new static count and angle.
				CustView.refresh();
				break;
			}

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the time-signature popup once per view. Its six rows map to indices 0 to 5 in
	 * setChoselayoutValue.
	 */
	@SuppressLint("NewApi")
	private void showPopUp() {
		popup_view = getActivity().getLayoutInflater().inflate(
				R.layout.pop_jpq_ps, null);
		LinearLayout layout = (LinearLayout) popup_view
				.findViewById(R.id.layout_jpq);
		layout.getBackground().setAlpha(150);
		LinearLayout layout_one = (LinearLayout) popup_view
				.findViewById(R.id.layout_psone);
		LinearLayout layout_two = (LinearLayout) popup_view
				.findViewById(R.id.layout_pstwo);
		LinearLayout layout_three = (LinearLayout) popup_view
				.findViewById(R.id.layout_psthree);
		LinearLayout layout_four = (LinearLayout) popup_view
				.findViewById(R.id.layout_psfour);
		LinearLayout layout_five = (LinearLayout) popup_view
				.findViewById(R.id.layout_psfive);
		LinearLayout layout_six = (LinearLayout) popup_view
				.findViewById(R.id.layout_pssix);
		layout_one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChoselayoutValue(0);

			}
		});
		layout_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(1);
			}
		});
		layout_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(2);
			}
		});
		layout_four.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(3);
			}
		});
		layout_five.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(4);
			}
		});
		layout_six.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(5);
			}
		});
		// 80dp wide with height fitting its content; DensityUtil.dip2px converts dp to pixels for
		// this screen.
		pop = new PopupWindow(popup_view,
				DensityUtil.dip2px(getActivity(), 80), LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and given a non-null background, so a touch outside the
		// popup dismisses it.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Builds the saved-records popup and fills it from the database. If the query returns nothing,
	 * the adapter keeps its initial contents.
	 */
	@SuppressLint("NewApi")
	private void showPopUpTwo() {
		popup_viewtwo = getActivity().getLayoutInflater().inflate(
				R.layout.pop_jpq_cy, null);
		RelativeLayout layout = (RelativeLayout) popup_viewtwo
				.findViewById(R.id.layout_cy);
		ic_close = (ImageView) popup_viewtwo.findViewById(R.id.ic_close);
		layout.getBackground().setAlpha(150);
		ListView lv_cy = (ListView) popup_viewtwo.findViewById(R.id.lv_cy);
		adapter = new MetronomeCommonAdapter(getActivity());
		lv_cy.setAdapter(adapter);
		if (jpqDb.queryWb().size() > 0) {
			List<MetronomeRecord> list = jpqDb.queryWb();
			adapter.setList(list);
		}
		lv_cy.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Dismisses first, then applies the row; poptwo is assigned further down but the
				// listener only runs later.
				poptwo.dismiss();
				// The record comes from the row view's tag under tag_jpq_cy_item, not from the
				// adapter position arg2.
				MetronomeRecord re = (MetronomeRecord) arg1
						.getTag(R.id.tag_jpq_cy_item);
				// The saved signature text is matched against the six signature strings; a value
				// matching none leaves the current signature unchanged.
				if (!StringUtil.isNullWithTrim(re.getPs())) {
					if (re.getPs().equals(getResources().getString(R.string.jpone)))
						setChoselayoutValue(0);
					else if (re.getPs().equals(getResources().getString(R.string.jptwo)))
						setChoselayoutValue(1);
					else if (re.getPs().equals(getResources().getString(R.string.jpthree)))
						setChoselayoutValue(2);
					else if (re.getPs().equals(getResources().getString(R.string.jpfour)))
						setChoselayoutValue(3);
					else if (re.getPs().equals(getResources().getString(R.string.jpfive)))
						setChoselayoutValue(4);
					else if (re.getPs().equals(getResources().getString(R.string.jpsix)))
						setChoselayoutValue(5);
				}
				// The tempo goes through message 88 so the dial values are recomputed in the
				// handler.
				if (!StringUtil.isNullWithTrim(re.getSudu())) {
					Message msg = new Message();
					msg.what = 88;
					msg.obj = re.getSudu();
					handler.sendMessage(msg);
				}

			}
		});
		// Slides in with popupAnimation and is shown at the bottom of the window by the layout_cy
		// click.
		poptwo = new PopupWindow(popup_viewtwo, LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getActivity(), 300));
		poptwo.setFocusable(true);
		poptwo.setOutsideTouchable(true);
		poptwo.setBackgroundDrawable(new BitmapDrawable());
		poptwo.setAnimationStyle(R.style.popupAnimation);
		ic_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				poptwo.dismiss();
			}
		});
	}

	/**
	 * Builds the instrument popup, 100dp wide; the one row wired here selects instrument index 0.
	 */
	@SuppressLint("NewApi")
	private void showPopUpThree() {
		popup_viewthree = getActivity().getLayoutInflater().inflate(
				R.layout.pop_jpq_yq, null);
		LinearLayout layout = (LinearLayout) popup_viewthree
				.findViewById(R.id.layout_instrument);
		layout.getBackground().setAlpha(150);
		LinearLayout layout_one = (LinearLayout) popup_viewthree
				.findViewById(R.id.layout_yqone);
		layout_one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setInslayoutValue(0);
			}
		});
		popthree = new PopupWindow(popup_viewthree,DensityUtil.dip2px(getActivity(), 100), LayoutParams.WRAP_CONTENT);
		popthree.setFocusable(true);
		popthree.setOutsideTouchable(true);
		popthree.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 
	 * 将对象保存到数据库
	 */
	public void saveToDb() {
		// The tempo is stored as the text of CustView.textNewAngle_out, which is the same value
		// the timer uses for its period, together with the current signature and instrument
		// labels.
		MetronomeRecord record = new MetronomeRecord(jiepai, CustView.textNewAngle_out
				+ "", jp_type);
		// insertone reports success as a boolean. On failure nothing is shown and the list is not
		// refreshed.
		boolean re = jpqDb.insertone(record);
		if (re) {
			ToastMaster.popTextToast(getActivity(), R.string.save_success);
			if (jpqDb.queryWb().size() > 0) {
				List<MetronomeRecord> list = jpqDb.queryWb();
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Records the index in click_sign, resets the dots through showP and stores the signature text
	 * in jiepai. The timer task reads jiepai on every tick, so a change made during playback takes
	 * effect on the next tick. Indices outside 0 to 5 leave the label and jiepai unchanged but
	 * still dismiss the popup.
	 */
	private void setChoselayoutValue(int sign) {
		click_sign = sign;
		showP(sign);
		if (sign == 0) {
			tv_ps.setText(R.string.jpone);
			jiepai=getResources().getString(R.string.jpone);
		} else if (sign == 1) {
			tv_ps.setText(R.string.jptwo);
			jiepai=getResources().getString(R.string.jptwo);
		} else if (sign == 2) {
			tv_ps.setText(R.string.jpthree);
			jiepai=getResources().getString(R.string.jpthree);
		} else if (sign == 3) {
			tv_ps.setText(R.string.jpfour);
			jiepai=getResources().getString(R.string.jpfour);
		} else if (sign == 4) {
			tv_ps.setText(R.string.jpfive);
			jiepai=getResources().getString(R.string.jpfive);
		} else if (sign == 5) {
			tv_ps.setText(R.string.jpsix);
			jiepai=getResources().getString(R.string.jpsix);
		}
		pop.dismiss();
	}
	/**
	 * Updates the instrument label and jp_type for indices 0 to 2; jp_type is only read by
	 * saveToDb here, and the loaded click samples stay the same.
	 */
	private void setInslayoutValue(int sign) {
		if(sign==0){
			tv_instrument.setText(R.string.yqone);
			jp_type=getResources().getString(R.string.yqone);
		}
		else if(sign==1){
			tv_instrument.setText(R.string.yqtwo);
			jp_type=getResources().getString(R.string.yqtwo);
		}
		else if(sign==2){
			tv_instrument.setText(R.string.yqthree);
			jp_type=getResources().getString(R.string.yqthree);
		}
		popthree.dismiss();
	}
	/** 
	 * 控件点击事件
	 */
	@SuppressLint("NewApi")  @Override
	public void onClick(View v) {
		// Both popup toggles close an open popup on a second tap instead of reopening it.
		switch (v.getId()) {
		// Places the popup to the right of the anchor with its top aligned to the anchor's top.
		// Example: an anchor 100px wide and 40px tall at density 2 gives offsets of 110 and -40.
		case R.id.layout_ps:
			if (pop.isShowing())
				pop.dismiss();
			else
				pop.showAsDropDown(v, v.getWidth()+DensityUtil.dip2px(getActivity(), 5), -v.getHeight());
			break;
			// Shifts the 100dp-wide popup 95dp left of the anchor's left edge and aligns its top
			// with the anchor's top, so it overlaps the anchor by 5dp.
			case R.id.layout_yq:
				if(popthree.isShowing())
					popthree.dismiss();
				else
					popthree.showAsDropDown(v, DensityUtil.dip2px(getActivity(), -95), -v.getHeight());
				break;
		case R.id.iv_play:
			is_playing = true;
			one = two = three = four = five = 1; // each bar starts on the accent
			iv_play.setVisibility(View.GONE);
			iv_stop.setVisibility(View.VISIBLE);
			// Cancels any running Timer so only one task ever posts beat ticks.
			if (mytimer != null)
				mytimer.cancel();
			mytimer = new Timer();
			// Lets the task post messages; onStop clears this during playback to silence ticks
			// while the timer keeps running.
			CustView.isDraw = true;
			// Captured on the main thread; the task compares jiepai with these strings on the
			// Timer's own thread.
			final Resources res = getResources();
			mytimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// If jiepai matches none of the six strings, what stays 0 and the handler
					// takes no action for it.
					Message message = new Message();
					if (jiepai.equals(res.getString(R.string.jpone)))
						message.what = 1;
					else if (jiepai.equals(res.getString(R.string.jptwo)))
						message.what = 1;
					else if (jiepai.equals(res.getString(R.string.jpthree)))
						message.what = 2;
					else if (jiepai.equals(res.getString(R.string.jpfour)))
						message.what = 3;
					else if (jiepai.equals(res.getString(R.string.jpfive)))
						message.what = 4;
					else if (jiepai.equals(res.getString(R.string.jpsix)))
						message.what = 5;
					// Period in milliseconds is 60000 divided by beats per minute. Example: a
					// tempo of 120 gives 500ms. A tempo of 0 gives float Infinity, which the cast
					// to long turns into Long.MAX_VALUE.
					new_tempFloat = 60.0f / (float) CustView.textNewAngle_out
							* 1000.0f;
					// tempFloat is the period the Timer was scheduled with; whenever the newly
					// computed period differs, the task's period is rewritten.
					if (new_tempFloat != tempFloat) {
						try {
							resetPeriod((long) new_tempFloat);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					if (CustView.isDraw)
						handler.sendMessage(message);
				}

				/** 通过反射修改 TimerTask 的执行周期 */
				public void resetPeriod(long new_tempFloat)
						throws IllegalArgumentException, IllegalAccessException {
					Field fields[] = this.getClass().getSuperclass()
							.getDeclaredFields();
					for (Field field : fields) {
						if (field.getName().endsWith("period")) {
							if (!field.isAccessible()) {
								field.setAccessible(true);
							}
							field.set(this, new_tempFloat);
						}
					}
				}
			}, 0, (long) tempFloat);
			break;
		case R.id.iv_stop:
			is_playing = false;
			stop_1();
			break;
		case R.id.layout_cy:
			// Anchored through tv_ps only to reach the window; Gravity.BOTTOM puts the list at the
			// bottom of the screen.
			poptwo.showAtLocation(tv_ps, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_save:
			saveToDb();
			break;
		default:
			break;
		}

	}

	/**
	 * Turns drawing and tick messages back on when the fragment becomes visible again during
	 * playback.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (is_playing) {
			CustView.isDraw = true;
		}
	}

	/**
	 * Suppresses tick messages while the fragment is not visible; the Timer itself keeps running.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (is_playing) {
			CustView.isDraw = false;
		}
	}

	/**
	 * Returns without changing anything if play was never pressed, since mytimer is still null.
	 * Otherwise it swaps the buttons back, cancels the Timer and pauses every active stream in
	 * both pools with autoPause. Message 99 has no case of its own in the handler.
	 */
	public void stop_1() {
		if (iv_play == null || iv_stop == null || mytimer == null
				|| handler == null)
			return;
		iv_play.setVisibility(View.VISIBLE);
		iv_stop.setVisibility(View.GONE);
		mytimer.cancel();
		sndHigh.autoPause();
		sndLow.autoPause();
		handler.sendEmptyMessage(99);
	}

	/**
	 * tempFloat is the period passed to schedule; new_tempFloat holds the last period computed on
	 * the Timer thread.
	 */
	private float tempFloat = 30;
	private float new_tempFloat = 30;
}
