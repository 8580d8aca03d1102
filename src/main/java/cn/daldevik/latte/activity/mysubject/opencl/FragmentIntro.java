/*
 * Shows the description of the OpenCl passed in the fragment arguments in one text view. A blank
 * description, or no course, leaves the layout's own text in place.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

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

	/**
	 * Argument key under which the course is read here and also in FragmentDiscuss, so both
	 * fragments can be given the same OpenCl.
	 */
	public static String TO_JIANJIE = "to_jianjie";

	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.record_jianjie, container, false);
		initView(v);
		return v;
	}

	public void initView(View v) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		Bundle bd = this.getArguments();
		// Without this key in the arguments, the title view is left as inflated.
		if (bd.containsKey(TO_JIANJIE)) {
			OpenCl op = (OpenCl) bd.getSerializable(TO_JIANJIE);
			if (op != null) {
				if (!StringUtil.isNullWithTrim(op.getDescription())) {
					tv_title.setText(op.getDescription());
				}
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
