/*
 * Hosts two tabs, recorded and public subjects. Tapping a tab swaps a new fragment into
 * frame_details and restyles both tab labels to mark the chosen one. The recorded tab is selected
 * when the activity is created, and the title comes from the NavigationConfig annotation.
 */
package cn.daldevik.latte.activity.mysubject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;

@NavigationConfig(titleId=R.string.mysubject_title)
public class MySubjectActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_oto;
	private TextView tv_public;
	private TextView tv_recorded;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysubject);
		initView();
	}
	

	/**
	 * Connects both tab labels to this listener, then opens on the recorded tab.
	 */
	public void initView(){
		tv_public=(TextView) findViewById(R.id.tv_public);
		tv_recorded=(TextView) findViewById(R.id.tv_recorded);
		
		tv_public.setOnClickListener(this);
		tv_recorded.setOnClickListener(this);
		
		showTop(2);
		FragmentRecorded recordedFragment=new FragmentRecorded();
		// Each replace creates a new fragment, so the recorded list reloads from page 1 every time
		// that tab is chosen.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_details, recordedFragment).commit();
		
	} 
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_recorded:
			showTop(2);
			FragmentRecorded recordedFragment=new FragmentRecorded();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_details, recordedFragment).commit();
			break;
		case R.id.tv_public:
			showTop(3);
			FragmentPublicSub publicFragment=new FragmentPublicSub();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_details, publicFragment).commit();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Type 2 selects the recorded tab with white text and zj_select; type 3 selects the public tab
	 * with white text and right_normal and resets the recorded tab; type 1 shows both in the home
	 * text colour; any other value changes nothing.
	 */
	public void showTop(int type){
		if(type==1){
			tv_recorded.setTextColor(getResources().getColor(R.color.home_textcolor));
			tv_recorded.setBackgroundDrawable(getResources().getDrawable(R.drawable.zj_normal));
			tv_public.setTextColor(getResources().getColor(R.color.home_textcolor));
			tv_public.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_focused));
		}else if(type==2){
			tv_recorded.setTextColor(getResources().getColor(R.color.white));
			tv_recorded.setBackgroundDrawable(getResources().getDrawable(R.drawable.zj_select));
			tv_public.setTextColor(getResources().getColor(R.color.home_textcolor));
			tv_public.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_focused));
		}else if(type==3){
			tv_recorded.setTextColor(getResources().getColor(R.color.home_textcolor));
			tv_recorded.setBackgroundDrawable(getResources().getDrawable(R.drawable.zj_normal));
			tv_public.setTextColor(getResources().getColor(R.color.white));
			tv_public.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_normal));
		}
	}
	
	
	/**
	 * Starts this activity with a plain explicit Intent that carries no extras.
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context,MySubjectActivity.class);
		context.startActivity(intent);
	}

}
