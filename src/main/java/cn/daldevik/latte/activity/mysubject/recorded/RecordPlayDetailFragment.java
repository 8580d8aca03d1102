/*
 * Shows the lecturer details of one recorded course, passed in as a serialized OpenCl, and drives
 * a status button (layout_gz with tv_gz and iv_like) through remote requests. initView fills the
 * text views and, when the lecturer id is not blank, starts getData (icon and fans count) and
 * doYzGuanZhu (current status code). A click on layout_gz runs IsGuanZhu, which queries the same
 * status service and passes the id to DoGuanZhu, DoCancalGuanZhu or DoXhGuanZhu depending on the
 * code. Each of these updates the button and calls getData again. All callbacks read the op field
 * and the view fields that initView sets, so initView must run before any request is made.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecordPlayDetailFragment extends Fragment implements View.OnClickListener{

    /**
     * Set only in initView from the arguments; the click handler and every callback read its
     * lecturer id.
     */
    private OpenCl op;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_jj;
    private RemoteImageView iv_himg;
    private LinearLayout layout_gz;
    private ImageView iv_like;
    private TextView tv_gz;
    private TextView tv_fans;
    private int sum_fans;
    
    /**
     * Argument key under which callers store a Serializable OpenCl.
     */
    public static final String  TO_RECORD_DETAILS ="TO_RECORD_DETAILS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.record_play_detail, container, false);
        initView(view);
        return view;
    }
    
    public void initView(View v){
    	tv_gz =  (TextView) v.findViewById(R.id.tv_gz);
    	iv_like =  (ImageView) v.findViewById(R.id.iv_like);
    	layout_gz =  (LinearLayout) v.findViewById(R.id.layout_gz);
    	layout_gz.setOnClickListener(this);
    	tv_title = (TextView) v.findViewById(R.id.tv_title);
    	tv_name= (TextView) v.findViewById(R.id.tv_name);
    	tv_fans = (TextView) v.findViewById(R.id.tv_fans);
    	tv_jj= (TextView) v.findViewById(R.id.tv_jj);
    	iv_himg= (RemoteImageView) v.findViewById(R.id.iv_himg);
    	
    	// The fragment must be created with arguments, or containsKey is called on null; without
    	// the key the views keep their layout defaults and no request is sent.
    	Bundle bd = getArguments();
    	if(bd.containsKey(TO_RECORD_DETAILS)){
    		op = (OpenCl) bd.getSerializable(TO_RECORD_DETAILS);
    		if(op != null){
    			// A blank field leaves the layout's text in place instead of showing an empty
    			// value.
    			if(!StringUtil.isNullWithTrim(op.getLecturerName()))
    			  tv_name.setText(op.getLecturerName());
    			if(!StringUtil.isNullWithTrim(op.getCourseName()))
    			  tv_title.setText(op.getCourseName());
    			if(!StringUtil.isNullWithTrim(op.getDescription()))
    			  tv_jj.setText(op.getDescription());
    			// Lecturer info and the status check are requested only for a non-blank id.
    			if(!StringUtil.isNullWithTrim(op.getLecturerId())){
    			getData(op.getLecturerId());
    			doYzGuanZhu(op.getLecturerId());
    			}
    		}
    	}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
	@Override
	public void onClick(View view) {
		 // layout_gz is the only view that registers this listener in initView.
		 switch (view.getId()) {
		 case R.id.layout_gz:
			 if(op != null){
				 if(!StringUtil.isNullWithTrim(op.getLecturerId()))
			     IsGuanZhu(op.getLecturerId());
			 }
			 break;
		 }
		
	}
    
    /**
     * Sends the id as the single parameter, parses a non-blank response into UserInfo, loads its
     * icon with rounded options and shows the fans count after a fixed prefix. A parse error is
     * printed and leaves the views unchanged, and doNOResult is empty, so a failed request changes
     * nothing.
     */
    public void getData(String id){
    	List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		new DaldevikTask(getActivity(), "http://app.service.example/app/ci/userinfo/load.do", true) {
			private UserInfo info;
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				String re = result.getContent();
				if(!StringUtil.isNullWithTrim(re)){
					try {
						final JsonUtil util = new JsonUtil(result.getContent());
					     info = (UserInfo)util.getObject(util.getJsonObject(), null, UserInfo.class);
					     // The icon name from the response is appended to a fixed logo path to
					     // form the image URL.
					     String himg = "http://dss.service.example/logo/"+info.getIcon();
					     ImageLoader.getInstance().displayImage(himg, iv_himg, ImageLoaderSetting.optionsRound);
					     tv_fans.setText("粉丝:"+info.getFansNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doNOResult() {
				
			}
		}.execute(parameters);
    }
    
    /**
     * Sets the button from the status code: "0" and "2" both show the same label with
     * gz_btn_selector, "1" shows the already-set label, and "3" shows a third label with btn_pl.
     * iv_like is hidden in every case. Any other non-blank code leaves the button as it is but
     * still triggers getData. Because initView also calls getData, the user info is requested
     * twice at start.
     */
    public void doYzGuanZhu(String id){
    	List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		new DaldevikTask(getActivity(), "https://app.service.example/app/sn/focusinfo/judgestatus.do", true) {
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if(!StringUtil.isNullWithTrim(result.getContent())){
					final JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("0".equals(re)){
								tv_gz.setText("关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}else if("1".equals(re)) {
								tv_gz.setText("已关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}else if("2".equals(re)){
								tv_gz.setText("关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}else if("3".equals(re)){
								tv_gz.setText("互相关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pl));
							}
							getData(op.getLecturerId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doNOResult() {
				
			}
		}.execute(parameters);
    }
    
    
    /**
     * Asks for the status again at click time instead of reading the label, so the action follows
     * the server's current state. For example, "0" leads to DoGuanZhu, "1" or "3" to
     * DoCancalGuanZhu, and "2" to DoXhGuanZhu. A blank or unknown code does nothing. id is final
     * because the anonymous callback captures it.
     */
    public void IsGuanZhu(final String id){
    	List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		new DaldevikTask(getActivity(), "https://app.service.example/app/sn/focusinfo/judgestatus.do", true) {
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if(!StringUtil.isNullWithTrim(result.getContent())){
					final JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("0".equals(re)){
								DoGuanZhu(id);
							}
							if("1".equals(re) || "3".equals(re)){
								DoCancalGuanZhu(id);
							}
							if("2".equals(re)){
								DoXhGuanZhu(id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doNOResult() {
				
			}
		}.execute(parameters);
    }
    
    /**
     * Posts to the add service. A result of "1" switches the button to the same look as status
     * "1". getData runs whenever the body is non-blank, even if the result is blank or something
     * other than "1", and refreshes the fans count.
     */
    public void DoGuanZhu(String id){
    	List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		new DaldevikTask(getActivity(), "https://app.service.example/app/sn/focusinfo/add.do", true) {
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if(!StringUtil.isNullWithTrim(result.getContent())){
					final JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("已关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}
						}
						getData(op.getLecturerId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doNOResult() {
				
			}
		}.execute(parameters);
    }
    
    
    /**
     * Uses the same add service as DoGuanZhu, but a result of "1" sets the status "3" look (third
     * label, btn_pl). Unlike DoGuanZhu, getData runs only when the result field is non-blank.
     */
    public void DoXhGuanZhu(String id){
    	List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		new DaldevikTask(getActivity(), "https://app.service.example/app/sn/focusinfo/add.do", true) {
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if(!StringUtil.isNullWithTrim(result.getContent())){
					final JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("互相关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pl));
							}
							getData(op.getLecturerId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doNOResult() {
				
			}
		}.execute(parameters);
    }
    
    
    /**
     * Posts to the remove service. A result of "1" returns the button to the status "0" look. The
     * fans count is then refreshed as in DoGuanZhu.
     */
    public void DoCancalGuanZhu(String id){
    	List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		new DaldevikTask(getActivity(), "https://app.service.example/app/sn/focusinfo/remove.do", true) {
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if(!StringUtil.isNullWithTrim(result.getContent())){
					final JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}
						}
						getData(op.getLecturerId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doNOResult() {
				
			}
		}.execute(parameters);
    }
    
    
}
