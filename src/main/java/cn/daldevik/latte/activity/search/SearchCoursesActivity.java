/*
 * Shows paged search results for a keyword passed in through launch, with a popup to narrow them
 * to one course category. getData fetches a page from searchcourses.do, appends its items to list
 * and then rebuilds the three category lists from list. Switching the popup choice swaps the
 * adapter between list and one category list. Pull-to-refresh clears list and reloads page 1 after
 * a 2-second delay; load-more requests the next page while currentpn is below ptotal. Tapping a
 * row reads the SearchCourse the adapter tagged on it and opens the detail screen for its
 * category.
 */
package cn.daldevik.latte.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.entity.SearchCourse;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@NavigationConfig(titleId=R.string.coll_subject)
public class SearchCoursesActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Intent extra key written by launch and read in onCreate.
	 */
	private static String KEYWORD="keywrod";
	
	/**
	 * 全部数据
	 */
	private List<SearchCourse> list=new ArrayList<SearchCourse>();
	/**
	 * 公开课
	 */
	private List<SearchCourse> onelist=new ArrayList<SearchCourse>();
	/**
	 * 一对一
	 */
	private List<SearchCourse> twolist=new ArrayList<SearchCourse>();
	/**
	 * 录播课
	 */
	private List<SearchCourse> threelist=new ArrayList<SearchCourse>();
	private XListView lv_courses;
	private SearchCoursesAdapter adapter;
	private Handler mHandler;
	
	private PopupWindow pop;
	private View popup_view;
	
	/**
	 * 
	 *0 是全部 1是公开课 2是一对一 3是录播课
	 */
	private int click_sign=0;
	
	private String keywrod;
	/**
	 * Total pages and current page as last reported by the server; onLoadMore compares them to
	 * decide whether another page exists.
	 */
	private int ptotal;
	private int currentpn; 
	private View view_nodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Called before setContentView because Android accepts window feature requests only
			// before content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.search_courses);
			initView();
			initPopupWindowView();
			getTopNavigation().getRightIcon().setImageDrawable(
					getResources().getDrawable(R.drawable.bottomjt));
			// The right navigation icon toggles the category popup; pop must already exist here,
			// which is why initPopupWindowView runs first.
			getTopNavigation().getRightIcon().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(pop.isShowing()){
						pop.dismiss();
					}else{
						pop.showAsDropDown(v);
					}
				}
			});
			
			// Main-thread handler used to delay refresh and load-more work by 2000 ms.
			mHandler = new Handler();
			
			lv_courses.setXListViewListener(this);
			
			keywrod=getIntent().getStringExtra(KEYWORD);
			// No request is made for a blank keyword, so the list stays empty.
			if(!StringUtil.isNullWithTrim(keywrod)){
				getData(keywrod, 1, 10);
			}
			
			lv_courses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter stores each bound SearchCourse under this keyed tag; rows
					// without it are ignored, and categories other than L, R and O open nothing.
					SearchCourse sc=(SearchCourse) view.getTag(R.id.tag_search_cl_list);
					if(sc==null){
						return;
					}
					if("L".equals(sc.getCourseCategory())){//公开课
						OpDetailNoBuyActivity.launch(SearchCoursesActivity.this, sc.getCourseId());
					}else if("R".equals(sc.getCourseCategory())){//录播
						ReDetailNoBuyActivity.launch(SearchCoursesActivity.this, sc.getCourseId());
					}else if("O".equals(sc.getCourseCategory())){ //一对一
						OneDetailNoBuyActivity.launch(SearchCoursesActivity.this, sc.getCourseId());
					}
				}
			});
	}
	public void initView(){
		view_nodata=findViewById(R.id.view_nodata);
		lv_courses=(XListView) findViewById(R.id.lv_courses);
		lv_courses.setPullLoadEnable(true);
		adapter=new SearchCoursesAdapter(this);
		lv_courses.setAdapter(adapter);
	}
	/**
	 * Builds the category popup once; its three options pass signs 0, 1 and 3 to
	 * setChoselayoutValue, and tapping the popup's root view closes it.
	 */
	private void initPopupWindowView() {
		popup_view = getLayoutInflater().inflate(R.layout.pop_searchcourses, null);
		
		LinearLayout layout = (LinearLayout) popup_view.findViewById(R.id.main_dialog_layout);
		
		TextView tvyy=(TextView) popup_view.findViewById(R.id.tvyy);
		TextView tvks=(TextView) popup_view.findViewById(R.id.tvks);
		TextView tvjb=(TextView) popup_view.findViewById(R.id.tvjb);
		tvyy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setChoselayoutValue(0);
			}
		});
		tvks.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				setChoselayoutValue(1);
			}
		});
		tvjb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setChoselayoutValue(3);
			}
		});
		
		pop = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置这个才能监听到外面的触摸事件  
		pop.setOutsideTouchable(true);
		
		// 点击空白处时，隐藏掉pop窗口  
		popup_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	/**
	 * Swaps the adapter's backing list to the chosen category. Only the full list (sign 0) keeps
	 * pull-to-refresh and load-more, since refresh clears list and paging appends to it, while the
	 * category lists are rebuilt from it after each fetch. Any other sign value only dismisses the
	 * popup.
	 */
	private void setChoselayoutValue(int sign){
		click_sign=sign;
		Log.d("test", "list size()"+list.size()+"==onelist size()"+onelist.size()+"====twolist size()"+twolist.size()+"========threelist size()"+threelist.size());
		if(sign==0){//全部
			lv_courses.setPullLoadEnable(true);
			lv_courses.setPullRefreshEnable(true);
			getTopNavigation().setTitle("全部");
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}else if(sign==1){//公开课
			lv_courses.setPullLoadEnable(false);
			lv_courses.setPullRefreshEnable(false);
			getTopNavigation().setTitle("公开课");
			adapter.setList(onelist);
			adapter.notifyDataSetChanged();
		}else if(sign==2){//一对一
			lv_courses.setPullLoadEnable(false);
			lv_courses.setPullRefreshEnable(false);
			getTopNavigation().setTitle("一对一");
			adapter.setList(twolist);
			adapter.notifyDataSetChanged();
		}else if(sign==3){//录播课
			lv_courses.setPullLoadEnable(false);
			lv_courses.setPullRefreshEnable(false);
			adapter.setList(threelist);
			adapter.notifyDataSetChanged();
			getTopNavigation().setTitle("录播课");
		}
		
		pop.dismiss();
	}
	/**
	 * @param keyword 搜索关键字
	 * @param pagenum  当前页码
	 * @param perpage  每页总数
	 */
	public void getData(String keyword,final int pagenum,int perpage){
		// Parameters are name/value pairs passed to DaldevikTask.execute; numbers become strings
		// by concatenation, e.g. pagenum 2 becomes "2".
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "keyword", keyword + "" });
		parameters.add(new String[] { "currentPageNum", pagenum + "" });
		parameters.add(new String[] { "recordsPerPage", perpage + "" });
		
		new DaldevikTask(this, "http://app.example/app/app/common/searchcourses.do",true){

			@Override
			public void doNOResult() {
				// Keeps earlier results visible if there are any; otherwise shows the no-data
				// view.
				showView(!list.isEmpty());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper)obj;
				// A blank body shows the no-data view and leaves the paging state and all lists as
				// they were.
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					if(list==null){
						list=new ArrayList<SearchCourse>();
					}
					showView(true);
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil util=new JsonUtil(result.getContent());
						String currentPageNum=util.getString("currentPageNum");
						String pageTotal=util.getString("pageTotal");
						// Paging state is overwritten with the server's values on every response,
						// so onLoadMore's own increment is replaced by what the server reports.
						ptotal=Integer.parseInt(pageTotal);
						currentpn=Integer.parseInt(currentPageNum);
						
						List<Object> oblist;
						try {
							oblist=util.getList("data", SearchCourse.class);
							if(oblist.size()>0){
								for(int i=0;i<oblist.size();i++){
									SearchCourse s=(SearchCourse) oblist.get(i);
									// Items are appended, not replaced, so each page adds to the
									// earlier ones; onRefresh clears list before asking for page 1
									// again.
									list.add(s);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(list.size()>0){
							adapter.setList(list);
							
							// 按类别重建分类列表，避免重复添加
							onelist.clear();
							twolist.clear();
							threelist.clear();
							// Each fetch rebuilds the three category lists from the whole list.
							// Example: page 1 with 4 L and 6 O items, then page 2 with 3 R items,
							// gives list 13, onelist 4, twolist 6 and threelist 3.
							for(int i=0;i<list.size();i++){
								if("L".equals(list.get(i).getCourseCategory())){//公开课
									onelist.add(list.get(i));
								}else if("O".equals(list.get(i).getCourseCategory())){//一对一
									twolist.add(list.get(i));
								}else if("R".equals(list.get(i).getCourseCategory())){//录播
									threelist.add(list.get(i));
								}
							}
						}else{
							showView(false);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error switches to the no-data view only when nothing was loaded
						// before.
						if(list.isEmpty()){
							showView(false);
						}
					}
				}
			}
			
		}.execute(parameters);
	}
	
	/**
	 * Starts this activity for other screens, passing the keyword under KEYWORD.
	 */
	public static void launch(Context context,String keyword) {
		Intent intent = new Intent(context, SearchCoursesActivity.class);
		intent.putExtra(KEYWORD, keyword);
		context.startActivity(intent);
	}
	/**
	 * true shows the result list and hides the no-data view; false does the reverse.
	 */
	public void showView(boolean re){
		if(re){
			lv_courses.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		}else{
			lv_courses.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Ends both pull indicators and sets the header's last-refresh label.
	 */
	private void onLoad() {
		lv_courses.stopRefresh();
		lv_courses.stopLoadMore();
		lv_courses.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// After 2000 ms, drops all results and reloads page 1 with 10 per page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				if(!StringUtil.isNullWithTrim(keywrod)){
					getData(keywrod, 1, 10);
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		 mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: after page 1 with pageTotal 3, currentpn becomes 2 and page 2 is
				// requested; once currentpn reaches 3, DisFooterView is called instead.
				if(currentpn<ptotal){
					currentpn++;
					if(!StringUtil.isNullWithTrim(keywrod)){
						getData(keywrod, currentpn, 10);
					}
					adapter.notifyDataSetChanged();
					onLoad();
				}else{//到底了
					lv_courses.DisFooterView();
				}
			}
		}, 2000);
	}
	
}
