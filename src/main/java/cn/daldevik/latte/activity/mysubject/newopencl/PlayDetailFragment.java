/*
 * Shows a lecture's detail panel and drives its follow button for the lecturer. initView reads an
 * OpenCl from the fragment arguments and fills in the lecturer name and description. When a
 * lecturer id is present, it fires two requests: one loads the avatar and fan count, and the other
 * reads the follow status to set the button. Tapping the button asks the server for the current
 * status again. It then dispatches to the add, add-back or remove request, and each of those
 * rewrites the button label and background once the server answers "1".
 */
package cn.daldevik.latte.activity.mysubject.newopencl;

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
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlayDetailFragment extends Fragment implements View.OnClickListener{
	/**
	 * Argument key under which the creator must put the OpenCl as a Serializable; initView reads
	 * it back with getSerializable.
	 */
	public static final String TO_OPENCL = "TO_OPENCL";
	private RemoteImageView iv_himg;
	private TextView tv_gz,tv_title,tv_name,tv_fans,tv_jj;
	private ImageView iv_like;
	private int sum_fans;
	private LinearLayout layout_gz;
	/**
	 * Set only by initView from the arguments and null until then; onClick relies on it being
	 * non-null to know which lecturer to act on.
	 */
	private OpenCl op;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.opencl_play_detail, container, false);
		initView(view);
		return view;
	}
	public void initView(View v){
		tv_gz = (TextView) v.findViewById(R.id.tv_gz);
		iv_like = (ImageView) v.findViewById(R.id.iv_like);
		layout_gz = (LinearLayout) v.findViewById(R.id.layout_gz);
		layout_gz.setOnClickListener(this);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_fans = (TextView) v.findViewById(R.id.tv_fans);
		tv_jj = (TextView) v.findViewById(R.id.tv_jj);
		iv_himg = (RemoteImageView) v.findViewById(R.id.iv_himg);
		// The fragment must be created with an arguments Bundle, since containsKey is called on it
		// directly.
		Bundle bd = getArguments();
		if(bd.containsKey(TO_OPENCL)){
			op = (OpenCl) bd.getSerializable(TO_OPENCL);
			if(op!=null){
				if(!StringUtil.isNullWithTrim(op.getLecturerName()))
				tv_name.setText(op.getLecturerName());
				if(!StringUtil.isNullWithTrim(op.getDescription()))
				tv_jj.setText(op.getDescription());	
				
				// Both lecturer requests run only with a non-blank id; otherwise the avatar, fan
				// count and follow button keep their layout defaults.
				if(!StringUtil.isNullWithTrim(op.getLecturerId())){
				getData(op.getLecturerId());
				doYzGuanZhu(op.getLecturerId());
				}
				}
		}
		// The lesson title is read from its own key, so it is shown even when no OpenCl was
		// passed.
		String lessonName = bd.getString(LivePlayActivity.KEY_LESSON_NAME);
		if(!StringUtil.isNullWithTrim(lessonName)){
			tv_title.setText(lessonName);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.layout_gz:
			// Without a loaded OpenCl and a non-blank lecturer id, a tap does nothing.
			if(op!=null&&(!StringUtil.isNullWithTrim(op.getLecturerId()))){
				// The action is chosen from a fresh server status rather than from the label on
				// screen, so a stale label cannot pick the wrong request.
				IsGuanZhu(op.getLecturerId());
				}
			break;
		}
	}
	//头像  粉丝数
	public void getData(String id){
		SLog.v("PlayDetailFragment", "info id  "+id);
		// Sends the lecturer id as the single "id" parameter; CorrectResult parses the body into a
		// UserInfo and fills the avatar and fan count.
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id  });
		new DaldevikTask(getActivity(),"http://app.host.example/app/ci/userinfo/load.do",true){
			private UserInfo info;
			@Override
			public void doNOResult() {
				SLog.v("PlayDetailFragment", "info doNOResult");
			}
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper)obj;
				String re = result.getContent();
				SLog.v("PlayDetailFragment", "info result  "+re);
				if(!StringUtil.isNullWithTrim(re)){
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						info = (UserInfo) util.getObject(util.getJsonObject(),
								null, UserInfo.class);
						// The avatar URL is the logo base plus the icon value from UserInfo, so an
						// icon of "a.png" loads ".../logo/a.png" with round-corner options.
						String himg = "http://dss.host.example/logo/"+info.getIcon();
						ImageLoader.getInstance().displayImage(himg, iv_himg, ImageLoaderSetting.optionsRound);
						tv_fans.setText("粉丝:"+info.getFansNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}}.execute(parameters);
	}
	//判断是否已关注
	public void doYzGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id",id });
		new DaldevikTask(getActivity(),
				"https://app.host.example/app/sn/focusinfo/judgestatus.do", true) {
			
			@Override
			public void doNOResult() {
				
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						// The status arrives as the string field "result"; a blank or unlisted
						// value leaves the button as it is.
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							// Codes "0" and "2" both show "关注" and "1" shows "已关注", all on
							// gz_btn_selector; iv_like is hidden in every branch.
							if("0".equals(re)){
								tv_gz.setText("关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}else if("1".equals(re)){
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
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}
	//判断关注或取消关注
	public void IsGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id",id });
		new DaldevikTask(getActivity(),
				"https://app.host.example/app/sn/focusinfo/judgestatus.do", true) {
			
			@Override
			public void doNOResult() {
				
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							// The checks are independent ifs, but a single string can equal only
							// one code, so at most one request is sent; for example, status "2"
							// leads to DoXhGuanZhu.
							if("0".equals(re)){
								DoGuanZhu(id);
							}
							// Both "1" and "3" lead to removal, so a mutual follow is also undone
							// by the same tap.
							if("1".equals(re)||"3".equals(re)){
								DoCancalGuanZhu(id);
							}
							if("2".equals(re)){//回关
								DoXhGuanZhu(id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}
	//关注
	public void DoGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id",id });
		new DaldevikTask(getActivity(),
				"https://app.host.example/app/sn/focusinfo/add.do", true) {
			
			@Override
			public void doNOResult() {
				
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						// Only a "result" of "1" changes the button to "已关注"; any other reply
						// leaves the previous label.
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("已关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}
	//回关
	public void DoXhGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id",id });
		new DaldevikTask(getActivity(),
				"https://app.host.example/app/sn/focusinfo/add.do", true) {
			
			@Override
			public void doNOResult() {
				
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							// On success the button goes straight to the mutual label and btn_pl
							// background, the same look doYzGuanZhu gives status "3".
							if("1".equals(re)){
								tv_gz.setText("互相关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pl));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}
	//取消关注
	public void DoCancalGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(getActivity(),
				"https://app.host.example/app/sn/focusinfo/remove.do", true) {
			
			@Override
			public void doNOResult() {
				
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							// After removal, the label returns to "关注" with gz_btn_selector, as
							// for status "0".
							if("1".equals(re)){
								tv_gz.setText("关注");
								iv_like.setVisibility(View.GONE);
								layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}
	
}
