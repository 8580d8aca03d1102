/*
 * Shows two lists for one course taken from the fragment arguments: audition lessons in lv_st and
 * live lessons in lv_zb. initView reads the isOk flag and the serialized OpenCl, builds both
 * adapters, then starts one network task per list, each posting the course id. Each task's
 * CorrectResult callback parses the "items" array and appends the entries to stlist or zblist,
 * then hands that list to its adapter. Tapping a row opens a player screen for that row's
 * position. Live rows respond only when isOk is true, and onStart re-reads the live status text so
 * rows redraw on return.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.newopencl.LivePlayActivity;
import cn.daldevik.latte.activity.mysubject.recorded.PlayRecordActivity;
import cn.daldevik.latte.entity.CourseAudition;
import cn.daldevik.latte.entity.CourseLive;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentPeriod extends Fragment implements View.OnClickListener{
	private ListView lv_st;
	private ListView lv_zb;
	private boolean isOk;
	
	private List<CourseAudition> stlist=new ArrayList<CourseAudition>();
	private List<CourseLive> zblist=new ArrayList<CourseLive>();
	private AuditionAdapter stadapter;
	private LiveAdapter zbadapter;
	private OpenCl op;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_keshi,container,false);
		initView(view);
		return view;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // zbadapter exists only when the arguments carried a course. update() re-reads the stored
        // status strings, and notifyDataSetChanged then redraws the rows so status changes made on
        // another screen appear on return.
        if(zbadapter!=null){
            zbadapter.update();
            zbadapter.notifyDataSetChanged();
        }
    }
	
	public void initView(View v) {
		lv_st=(ListView)v.findViewById(R.id.lv_st);
		lv_zb=(ListView)v.findViewById(R.id.lv_zb);
		// Arguments must be set by the creator; a missing "isOk" key reads as false, which leaves
		// the live list disabled.
		Bundle bd=getArguments();
		isOk=bd.getBoolean("isOk");
		if(bd.containsKey(FragmentIntro.TO_JIANJIE)){
			op=(OpenCl)bd.getSerializable(FragmentIntro.TO_JIANJIE);
			if(op!=null){
				stadapter=new AuditionAdapter(getActivity(), op,1);
				lv_st.setAdapter(stadapter);
				zbadapter=new LiveAdapter(getActivity(), op);
				lv_zb.setAdapter(zbadapter);
				// Both lists are fields that outlive a recreated view, so they are cleared before
				// refetching; otherwise a second onCreateView would append every lesson twice.
				if(!StringUtil.isNullWithTrim(op.getId())){
					stlist.clear();
					zblist.clear();
					getDataSt(op.getId());
					getDataZb(op.getId());
				}
			}
		}
		lv_st.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The clicked position is passed together with the whole course, and the launched
				// screen picks the lesson from it.
				PlayRecordActivity.launch(getActivity(),op,arg2,1,false,true);
			}
		});
		// Without isOk the live list gets no click listener and is disabled, so its rows can't be
		// tapped.
		if(!isOk){
			lv_zb.setEnabled(false);
		}else{
			lv_zb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					if(isOk){
						// The row position indexes zblist directly, because this is the same list
						// the adapter was given and its order matches the rows.
						LivePlayActivity.launch(getActivity(),op,arg2,zblist.get(arg2).getId(),zblist.get(arg2).getLessonName());
						
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View arg0) {
		arg0.getId();

	}
	/**
	 * 获取试听列表
	 */
	public void getDataSt(String id) {
		// Request parameters are name/value pairs; only the course id is sent.
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		DaldevikTask task = new DaldevikTask(getActivity(),"http://app.courses.example/app/cm/mycourse/loadlivecourselesson.do",true){
			@Override
			public void doNOResult() {

			}
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result =(HttpResponseWrapper) obj;
				// A blank response adds nothing, so the list keeps what it had.
				if(StringUtil.isNullWithTrim(result.getContent())) {
					return;
				}
				JsonUtil util = new JsonUtil(result.getContent());
				Log.d("sso", result.getContent());
				try{
					// Any parse or cast failure is printed and swallowed, leaving only the entries
					// appended before it.
					List<Object> objlist=util.getList("items", CourseAudition.class);
					if(objlist.size()>0){
						for(int i=0;i<objlist.size();i++){
							CourseAudition l=(CourseAudition)objlist.get(i);
							stlist.add(l);
						}
						
					}
					// The adapter is given the list only when it is non-empty, so an empty result
					// leaves the previous rows on screen.
					if(stlist.size()>0){
						stadapter.setList(stlist);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// The task takes an array of parameter lists; here it holds a single list.
		task.execute(new List[]{parameters});
	}
	/**
	 * 获取直播列表
	 */
	public void getDataZb(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[]{"id",id});
		DaldevikTask task = new DaldevikTask(getActivity(),"http://app.courses.example/app/cm/mycourse/loadlivecourselivelesson.do",true){
			@Override
			public void doNOResult() {

			}
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result =(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())) {
					return;
				}
				JsonUtil util = new JsonUtil(result.getContent());
				Log.d("sso", result.getContent());
				try{
					// Same flow as the audition request, but the items are parsed as CourseLive
					// and feed zblist, which the live click handler indexes.
					List<Object> objlist=util.getList("items", CourseLive.class);
					if(objlist.size()>0){
						for(int i=0;i<objlist.size();i++){
							CourseLive l=(CourseLive)objlist.get(i);
							zblist.add(l);
						}
					}
					if(zblist.size()>0){
						zbadapter.setList(zblist);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		task.execute(new List[]{parameters});
	}
    
	
}
