/*
 * Shows the email and sex of a user passed to the fragment as a serialized UserInfo in its
 * arguments under TO_USERINFO. The fields are filled once, while the view is being created.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.utils.StringUtil;

public class FragmentMyhomePage extends Fragment {

	private TextView tv_youxiang, tv_six;
	/**
	 * Argument key; the creator of the fragment must put a serializable UserInfo in its arguments
	 * under this key.
	 */
	public static final String TO_USERINFO = "to_userinfo";
	private UserInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_mypage_info, container,
				false);
		initView(view);
		return view;
	}

	public void initView(View v) {
		tv_youxiang = (TextView) v.findViewById(R.id.tv_youxiang);
		tv_six = (TextView) v.findViewById(R.id.tv_six);
		Bundle b = getArguments();
		// With no arguments or no UserInfo, both text views keep their layout defaults.
		if (b != null) {
			info = (UserInfo) this.getArguments().getSerializable(TO_USERINFO);
			if (info != null) {
				// A blank email leaves the layout text in place.
				if (!StringUtil.isNullWithTrim(info.getEmail())) {
					tv_youxiang.setText(info.getEmail());
				}
				if (!StringUtil.isNullWithTrim(info.getSex())) {
					// "F" shows the female label and any other non-blank value shows the male
					// label, so an unexpected code such as "U" also displays as male.
					if ("F".equals(info.getSex())) {
						tv_six.setText("女");
					} else {
						tv_six.setText("男");
					}

				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
