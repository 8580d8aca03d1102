/*
 * Shows the description of a one-to-one course that is passed in through the fragment arguments.
 * onCreateView inflates the layout and hands it to initView. initView reads the serialized
 * OneToOne stored under TO_DETAIL and puts its description in the title view when the description
 * is not blank.
 */
package cn.daldevik.latte.activity.mysubject.onetoone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.utils.StringUtil;

@SuppressLint("ValidFragment") public class FragmentDetail extends Fragment {

  private OneToOne o;
  private TextView tv_title;

  /**
   * Argument key shared with FragmentPinglun, so that both fragments read the same serialized
   * OneToOne from their arguments.
   */
  public static String TO_DETAIL = "to_detail";

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.oto_detail, container, false);
    initView(view);
    return view;
  }

  public void initView(View v) {
    tv_title = (TextView) v.findViewById(R.id.tv_title);
    Bundle bd = getArguments();
    // Requires the fragment to have been given an arguments Bundle. If there is none, bd is null
    // and this call throws.
    if (bd.containsKey(FragmentDetail.TO_DETAIL)) {
      o  = (OneToOne) getArguments().getSerializable(FragmentDetail.TO_DETAIL);
      if(!StringUtil.isNullWithTrim(o.getDescription())){
        tv_title.setText(o.getDescription());
      }
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

}
