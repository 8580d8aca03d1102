/*
 * Shows one course's lesson list in a fragment. It reads the mode, course object and flags from
 * the arguments, binds an adapter to a list view, and fetches lessons by course id. The fetch
 * picks its endpoint by mode (0 video, 1 live), appends the parsed items to the shared list, hands
 * the list to the adapter and broadcasts the lesson count. Tapping a row opens the player at that
 * row's position in the same mode.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.opencl.AuditionAdapter;
import cn.daldevik.latte.entity.CourseAudition;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import java.util.ArrayList;
import java.util.List;

public class FragmentPeriod extends Fragment{

	private ListView lv_st,lv_zb;
	/**
	 * Lessons collect here across fetch callbacks; getData only appends, so initView clears the
	 * list before each fetch.
	 */
	public List<CourseAudition> list=new ArrayList<CourseAudition>();
	private AuditionAdapter stadapter;
	private int isWhat;// isWhat 0视频，1直播
	private OpenCl re;
	private String url;
	private boolean isCanPlay_ZB;
	public ListView getLv_st() {
		return lv_st;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_keshi, container, false);
		initView(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// The adapter exists only when the arguments carried a course object, so onStart refreshes
		// it only in that case.
		if (stadapter!=null) {
			stadapter.update();
			stadapter.notifyDataSetChanged();
		}
	}
	public void initView(View v){
		lv_st = (ListView) v.findViewById(R.id.lv_st);
		lv_zb = (ListView) v.findViewById(R.id.lv_zb);
		Bundle bd=getArguments();
		// getArguments must not be null here; a missing isWhat key reads as 0, which means video
		// mode.
		isWhat =bd.getInt("isWhat");
		isCanPlay_ZB=bd.getBoolean("isCanPlay_ZB");
		if (bd.containsKey(FragmentIntro.TO_JIANJIE)) {
			re=(OpenCl)bd.getSerializable(FragmentIntro.TO_JIANJIE);
			if (isWhat==1) {
				//直播
				stadapter = new AuditionAdapter(getActivity(),re,1);
			}else {
				stadapter = new AuditionAdapter(getActivity(),re,0);
				
			}
			lv_st.setAdapter(stadapter);
			// The fetch is skipped when the course id is null or blank, leaving the list empty.
			if (!StringUtil.isNullWithTrim(re.getId())) {
				list.clear();
				getData(re.getId());
			}
		}
		lv_st.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When FTApplication.isFS is set, the host activity is finished first, but the
				// player is still launched from it.
				if (FTApplication.isFS) {
					getActivity().finish();
				}
				if (isWhat==1) {
					PlayRecordActivity.launch(getActivity(), re, position, 1, false,true);
				}else {
					PlayRecordActivity.launch(getActivity(), re, position, 0, false,true);
				}
			}
		});
	}
	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		// Any isWhat other than 0 or 1 leaves url at its previous value, which is null on the
		// first call.
		if (isWhat==0) {
			url="http://app.course-service.example/app/cm/mycourse/loadvideocourselesson.do";
		}else if (isWhat==1) {
			url="http://app.course-service.example/app/cm/mycourse/loadlivecourselesson.do";
		}
		new DaldevikTask(getActivity(), url, true){
			@Override
			public void doNOResult() {
				
			}
			@Override
			public void CorrectResult(Object o) {
				HttpResponseWrapper result = (HttpResponseWrapper) o;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil jsonUtil=new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					// Parse errors are only printed, so the list keeps whatever items were added
					// before the failure.
					try {
						List<Object> objlist =jsonUtil.getList("items", CourseAudition.class);
						if (objlist.size()>0) {
							for (int i = 0; i < objlist.size(); i++) 
							{
								CourseAudition ks = (CourseAudition) objlist.get(i);
								list.add(ks);
							}
						}
						// Only a non-empty list reaches the adapter and the broadcast; for
						// example, three parsed items send a "peroids" extra of 3.
						if (list.size()>0) {

							stadapter.setList(list);
							Intent intent=new Intent("peroids");
							Bundle bd=new Bundle();
							bd.putInt("peroids", list.size());
							intent.putExtras(bd);
							getActivity().sendBroadcast(intent);
						}
				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}
}
