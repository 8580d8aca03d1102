/*
 * Pages through every file of every chapter in a single ViewPager and shows an "n/total" counter
 * with the current chapter's score name. luanch stores the chapter list and the chosen chapter's
 * index in static fields, then passes the chapter and a file position through the Intent. onCreate
 * reads these, counts all files into sum, and initData opens the pager at the matching flat index.
 * Each page change recomputes the chapter index and sends the counter text to mHandler, which
 * updates both labels on the UI thread. The activity has to be started through luanch, because
 * onCreate finishes at once if lists is null.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.MusicPaperChapters;
import cn.daldevik.latte.utils.StringUtil;

import java.util.List;

@NavigationConfig(titleId = R.string.yp_detail)
@SuppressLint("UseSparseArrays")
public class MusicPaperShowActivity extends FragmentActivity implements View.OnClickListener {
	public static final String TO_YUEPU = "to_yuepu";
	public static final String POS = "to_pos";
	/**
	 * Static, so it is shared by every instance and is only set by luanch.
	 */
	private static List<MusicPaperChapters> lists;
	private int pos;
	/**
	 * Total file count across all chapters, used as the counter's denominator.
	 */
	private int sum;
	private int maxPos = 0;
	private MusicPaperChapters yuep;
	private ViewPager pager;
	private MusicPaper_adapter adapter;
	/**
	 * Chapter index of the visible page; luanch sets it, onPageSelected recomputes it and the
	 * handler reads it.
	 */
	private static int index_view_current;
	private ImageButton nav_left_img;
	private ImageView nav_right_img;
	private TextView tv_page;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // This must run before setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.yp_show);
		yuep = (MusicPaperChapters) getIntent().getSerializableExtra(TO_YUEPU);
		// The POS extra must be a decimal string, because parseInt throws on anything else.
		pos = Integer.parseInt(getIntent().getStringExtra(POS));	
		sum = 0;
		if (lists == null) {
			finish();
			return;
		}
		// For example, chapters with 3, 2 and 4 files give a sum of 9.
		for(int i = 0 ; i < lists.size() ; i++){
			sum += lists.get(i).getFiles().size();
		}
		// init nav_bar
		nav_left_img = (ImageButton) findViewById(R.id.nav_left_img);
		nav_left_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicPaperShowActivity.this.finish();
			}
		});
		initView();
	}

	public void initView() {
		
		nav_right_img = (ImageView) findViewById(R.id.nav_right_img);
		pager = (ViewPager) findViewById(R.id.yp_pager);
		tv_page = (TextView)findViewById(R.id.tv_page);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(yuep.getScoreName());
		initData();
	}

	public void initData() {
		adapter = new MusicPaper_adapter(getSupportFragmentManager(), yuep, lists);
		pager.setAdapter(adapter);
		int sum1 = 0;
		// Skips the files of the chapters before the chosen one; with sizes 3, 2, 4, chapter index
		// 2 and pos 1 this gives 5 + 1 = 6, label "7/9" and pager item 6.
		for(int i = 0  ; i < index_view_current  ; i++ ){
			sum1 += lists.get(i).getFiles().size();
		}
		sum1 += pos;
		tv_page.setText((sum1 + 1) + "/" + sum);
		pager.setCurrentItem(sum1);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		maxPos = sum ;
	}

	public static void luanch(Context context, MusicPaperChapters yp, String pos, List<MusicPaperChapters> list) {
		Intent intent = new Intent(context, MusicPaperShowActivity.class);
		intent.putExtra(TO_YUEPU, yp);
		intent.putExtra(POS, pos);
		// If yp is not in the list, indexOf returns -1 and initData adds no chapter offset.
		index_view_current = list.indexOf(yp);
		lists = list;
		context.startActivity(intent);
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Counts the chapters whose end the page has passed, capped at the last chapter; with
			// sizes 3, 2, 4, page 4 passes 3 but not 5, giving index 1.
			index_view_current = 0;
			int sumsum = 0 ;
			for(int i = 0 ; i < lists.size(); i++){
				sumsum += lists.get(i).getFiles().size();
				if(arg0 >= sumsum &&  index_view_current < lists.size()-1){
					index_view_current++ ;	
				}
			}
			if(arg0 > sum){
				index_view_current = 0 ;
				pos = 0;
				Message msg = new Message();
				msg.obj = "1" + "/" + sum;
				mHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				// The page index is 0-based, so the counter shows arg0 + 1.
				msg.obj = (arg0+1) + "/" + sum;
				mHandler.sendMessage(msg);
			}
			
		}

	}
	/**
	 * Created with the activity on the UI thread, so handleMessage can touch the views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!StringUtil.isNullWithTrim((String) msg.obj)) {
				tv_page.setText((String) msg.obj);
				// Uses the index that onPageSelected set just before sending the message.
				tv_title.setText(lists.get(index_view_current).getScoreName());
			}
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			}
		}

	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
