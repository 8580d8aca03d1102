/*
 * Shows the description of the recorded course passed in the fragment's arguments, read under the
 * same key FragmentDiscuss uses.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.utils.StringUtil;

public class FragmentIntro extends Fragment {
	private TextView tv_title;
	/**
	 * Bundle key under which both fragments expect the serialized course.
	 */
	public static String TO_JIANJIE = "to_jianjie";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.record_jianjie, container, false);
		initView(v);
		return v;
	}

	public void initView(View v) {
		tv_title = (TextView)v.findViewById(R.id.tv_title);
		Bundle bd = getArguments();
		// The arguments bundle must be present; a null course or blank description leaves the
		// layout's default text in place.
		if(bd.containsKey(TO_JIANJIE)){
			OpenCl re = (OpenCl) bd.getSerializable(TO_JIANJIE);
			if(re != null){
				if(!StringUtil.isNullWithTrim(re.getDescription())){
					tv_title.setText(re.getDescription());
				}
			}
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
