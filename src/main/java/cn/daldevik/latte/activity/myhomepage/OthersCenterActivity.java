/*
 * Shows another user's profile page and lets the viewer change their relationship with that user
 * or start a chat. onCreate reads the user id from the launch intent, then getData loads the
 * profile and doYzGuanZhu loads the relationship status. Both are DaldevikTask requests whose
 * callbacks update the views. The header view built in initView is attached once, by setListView,
 * to either the course list or the video list depending on the profile's category. That list then
 * pages its data through getSubject or getVideoData, driven by its XListView refresh and load-more
 * listener. Callbacks and click handlers share the fields info, id, isCan and the page counters.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mycollect.CoursedAdapter;
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.adapter.CenterVideoAdapter;
import cn.daldevik.latte.entity.CollectCoursed;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.XListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OthersCenterActivity extends Activity implements View.OnClickListener{

	/**
	 * Chat icon in the header; it is hidden as soon as isCan becomes true.
	 */
	private ImageView imageView1;
	private ImageLoader imageLoader;
	/**
	 * Only one of lv_video and lv_subject is made visible, chosen by setListView.
	 */
	private XListView lv_video;
	private XListView lv_subject;
	/**
	 * Header inflated from otherscenter_top. It is not attached here; setListView adds it to
	 * whichever list is shown.
	 */
	private View view;
	/**
	 * Page counters are copied from each successful page response. Load-more asks for the current
	 * page plus one. All four start at 0, so a failed first request sees 0 >= 0 and disables
	 * pull-load.
	 */
	private int  sPageTotal;
	private int  vPageTotal;
	private int sCurrentP;
	private int vCurrentP;
	/**
	 * User id taken from the launch intent; id1 holds the same value for the follow callbacks,
	 * which reload the profile with it.
	 */
	private String id;
	private Handler mHandler;
	/**
	 * Accumulates video pages across load-more calls and is cleared whenever page 1 is loaded.
	 */
	public List<VideoMtEntity> vList = new ArrayList<VideoMtEntity>();
	private List<CollectCoursed> subList = new ArrayList<CollectCoursed>();
	private CenterVideoAdapter videoAdapter;
	private CoursedAdapter courseAdapter;
	private TextView tv_name;
	private TextView tv_qianming;
	private TextView tv_gz;
	private LinearLayout layout_gz ;
	private LinearLayout layout_hy;
	private TextView tv_guanzhu ;
	private TextView tv_fans;
	private TextView tv_hy;
	private ImageButton nav_left_img;
	private LinearLayout layout_back;
	private LinearLayout layout_top;
	/**
	 * Null until a profile response parses. Click handlers and refresh listeners check it before
	 * sending requests that need the user's id.
	 */
	private UserInfo info;
	/**
	 * True when a contact's user name matches id, or after a roster request answers "Y"; it
	 * selects chat instead of the roster request in onClick.
	 */
	private boolean isCan;
	private static final String USER_ID = "user_id";
	private String id1;
	/**
	 * Guards setListView so the header is attached and the first page requested only once, even
	 * though the follow actions call getData again.
	 */
	private boolean isFirstSetListView = true;
	/**
	 * Static, so it is shared by every instance of this screen; it is overwritten by each profile
	 * load and read by setView and createChat.
	 */
	protected static String nickname;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.otherscenter);
		id = getIntent().getStringExtra(USER_ID);
		id1 = id;
		imageLoader =ImageLoader.getInstance();
		// Must run before initView, because the video adapter is built with these options.
		configOptions();
		mHandler = new Handler();
		initView();
		// The profile and status requests run independently, and their callbacks may arrive in
		// either order.
		getData(id);
		doYzGuanZhu(id);
	}
    @Override
	protected void onStart() {
		super.onStart();
		// Rescanned each time the screen becomes visible, so a contact added elsewhere switches
		// the header to the chat state.
		isCan = false;
		// Contacts are keyed by JID; each key is reduced to its user name and compared with the
		// viewed user's id.
		for (String jid : ContacterManager.contacters.keySet() ) {
			if(StringUtil.getUserNameByJid(jid).equals(id)){
				isCan = true;
				break;
			}
		}
		if(isCan){
			tv_hy.setText("聊天");
		    imageView1.setVisibility(View.GONE);
		}
	}

	private DisplayImageOptions options;
	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure. Images are cached
	 * in memory and on disk, and RGB_565 uses two bytes per pixel.
	 */
	private void configOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defeat_bg)
				.showImageForEmptyUri(R.drawable.defeat_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.defeat_bg)
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@SuppressWarnings("deprecation")
	public void initView(){
		videoAdapter = new CenterVideoAdapter(this, imageLoader, options, new AnimateFirstDisplayListener());
		courseAdapter = new CoursedAdapter(this);
		lv_video = (XListView) findViewById(R.id.lv_video);
		lv_subject = (XListView) findViewById(R.id.lv_subject);
		lv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Course rows carry their CollectCoursed under this tag; the header row has none,
				// so clicks on it return here.
				CollectCoursed sc = (CollectCoursed) view.getTag(R.id.tag_search_cl_list);
				if (sc == null) { // the profile header
					return;
				}
				// The course category chooses the detail screen; any category other than "L", "R"
				// or "O" does nothing.
				if("L".equals(sc.getCourseCategory())){
					OpDetailNoBuyActivity.launch(OthersCenterActivity.this,
							sc.getCourseId());
				} else if ("R".equals(sc.getCourseCategory())) {
					ReDetailNoBuyActivity.launch(OthersCenterActivity.this,
							sc.getCourseId());
				}else if("O".equals(sc.getCourseCategory())){
					OneDetailNoBuyActivity.launch(OthersCenterActivity.this,
							sc.getCourseId());
				}
			}
		});
		// Inflated without a parent so it can later be handed to addHeaderView.
		view = View.inflate(this, R.layout.otherscenter_top, null);
		tv_gz = (TextView) view.findViewById(R.id.tv_gz);
		layout_gz = (LinearLayout) view.findViewById(R.id.layout_gz);
		layout_gz.setOnClickListener(this);
		layout_hy = (LinearLayout) view.findViewById(R.id.layout_hy);
		layout_hy.setOnClickListener(this);
		tv_hy = (TextView) view.findViewById(R.id.tv_hy);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
		tv_qianming = (TextView) view.findViewById(R.id.tv_qianming);
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		nav_left_img = (ImageButton) view.findViewById(R.id.nav_left_img);
		nav_left_img.setOnClickListener(this);
		layout_top = (LinearLayout) view.findViewById(R.id.layout_top);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_guanzhu = (TextView) view.findViewById(R.id.tv_guanzhu);
		tv_fans = (TextView) view.findViewById(R.id.tv_fans);

		tv_guanzhu.setOnClickListener(this);
		tv_fans.setOnClickListener(this);
		
	}
	
	/**
	 * Posts the user id. On failure or an empty body, setListView(null) still shows the video list
	 * with the header but loads nothing.
	 */
	public void getData(String id){
		SLog.i("OthersCenterActivity", "infoG id  " + id);
		List<String[]> parameters=new ArrayList<String[]>(1);
		parameters.add(new String[]{"id", id});
		new DaldevikTask(OthersCenterActivity.this,"http://app.example/app/ci/userinfo/load.do",true){
			@Override
			public void doNOResult() {
				SLog.i("OthersCenterActivity", "infoG失败");
				setListView(null);
			}
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				String re = result.getContent();
				SLog.i("OthersCenterActivity", "info GG"+re);
				if(StringUtil.isNullWithTrim(re)){
					setListView(null);
				}else{
				
				try {
					JsonUtil util = new JsonUtil(result.getContent());
					info = (UserInfo) util.getObject(util.getJsonObject(), null, UserInfo.class);
					String himg;
					String url = info.getIcon();
					// An empty icon name falls back to the default image file name before the URL
					// is built.
					if(StringUtil.empty(url)){
						url = "default.png";
					}
					himg = "http://dss.example/logo/" + url;
					// The header background is loaded asynchronously into layout_top.
					getTopDrawable(layout_top,himg);
					// nickname must be set before setView, which reads the static field rather
					// than info.
					nickname = info.getUserName();
					SLog.i("OthersCenterActivity","CorrectResult result: "+result.getContent());
					setView(info);
					setListView(info);
				} catch (Exception e) {
					e.printStackTrace();
					// If parsing throws, info keeps whatever it held when the exception happened,
					// possibly null, and the list is still shown.
					setListView(info);
				}
				}
			}
			
		}.execute(parameters);
	
	}
	
	
	/**
	 * Wraps the target in a ViewAware so a decoded bitmap becomes the view's background.
	 * setImageDrawableInto only logs, so drawables are never applied.
	 */
	private void getTopDrawable(final View view,String imgUrl){
		ImageLoader.getInstance().displayImage(imgUrl, new ViewAware(view) {
            
			@Override
            protected void setImageDrawableInto(Drawable arg0, View arg1) {
                 SLog.v("OthersCenterActivity", "setImageDrawableInto");
            }
            
            @SuppressWarnings("deprecation")
			@Override
            protected void setImageBitmapInto(Bitmap arg0, View arg1) {
           	  SLog.v("OthersCenterActivity", "setImageBitmapInto");
           	  arg1.setBackgroundDrawable(new BitmapDrawable(arg0));
            }
        }, ImageLoaderSetting.optionsNotRound, new SimpleImageLoadingListener(){
        	@Override
    		public void onLoadingFailed(String arg0, View arg1,
    				FailReason arg2) {
    			// On failure it retries once with the default logo. The equality check stops the
    			// recursion when the default image itself fails.
    			String defaultHimg = "http://dss.example/logo/default.png";
    			if (!defaultHimg.equals(arg0)) {
    				getTopDrawable(view, defaultHimg);
    			}
    		}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap loadedImage) {
				
			}
        });
	
	}
	
	/**
	 * Each label is replaced only when its value is non-blank, so the layout's own text stays
	 * otherwise.
	 */
	public void setView(UserInfo info){
		SLog.i("OthersCenterActivity","info" + info);
		if(info != null){
			if(!StringUtil.isNullWithTrim(info.getPersonalized())){
				SLog.i("OthersCenterActivity","info " + info.getPersonalized());
				tv_qianming.setText(info.getPersonalized());
			}
			if(!StringUtil.isNullWithTrim(info.getFocusNumer())){
				tv_guanzhu.setText(info.getFocusNumer());
			}
			if(!StringUtil.isNullWithTrim(info.getFansNumber())){
				tv_fans.setText(info.getFansNumber());
			}
			if(!StringUtil.isNullWithTrim(nickname)){
				tv_name.setText(nickname);
			}
		}
		
	}
	
	/**
	 * Category "L" or "CP" shows the course list and requests page 1 with 10 rows. Any other
	 * value, including null, shows the video list. Only "G" or "CL" then loads videos; otherwise
	 * the header sits above an empty list.
	 */
	private void setListView(UserInfo info) {
		if(isFirstSetListView){
			isFirstSetListView = false;
		String category = null;
		if(info != null && !StringUtil.isNullWithTrim(info.getCategory())){
			category = info.getCategory();
		}if(category != null && ("L".equals(category) || "CP".equals(category))){
			lv_video.setVisibility(View.GONE);
			lv_subject.setVisibility(View.VISIBLE);
			lv_subject.addHeaderView(view);
			lv_subject.setAdapter(courseAdapter);
			lv_subject.setXListViewListener(subXListListener);
			getSubject(info.getId(),1,10);
		}else {
			lv_subject.setVisibility(View.GONE);
			lv_video.setVisibility(View.VISIBLE);
			lv_video.addHeaderView(view);
			lv_video.setAdapter(videoAdapter);
			lv_video.setXListViewListener(vXListListener);
			if(category != null && ("G".equals(category) || "CL".equals(category))){
				getVideoData(info.getId(),1,10);
			}
		}
		}
	}
	
	/**
	 * currentNum is final because the callback uses it to decide whether to clear vList.
	 */
	public  void getVideoData(String id,final int currentNum,int recordsPerPage ){
		List<String[]> parameters=new ArrayList<String[]>(3);
		parameters.add(new String[]{"id", id});
		parameters.add(new String[]{"currentPageNum", currentNum+""});
		parameters.add(new String[]{"recordsPerPage", recordsPerPage+""});

		new DaldevikTask(OthersCenterActivity.this,"http://app.example/app/mt/videoopus/search.do",true){
			@Override
			public void doNOResult() {
				// Stops the refresh and load-more indicators. The page check uses counters from
				// the last successful response.
				onVideoLoad();
				if (vCurrentP >= vPageTotal) {
					lv_video.DisFooterView();
					lv_video.setEnablePullLoad(false);
				}
			}
			
			@Override
			public void CorrectResult(Object obj) {
				onVideoLoad();
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
					
				}else {
					// Page 1 replaces the list; later pages append to it.
					if(currentNum==1){
						vList.clear();
					}
				JsonUtil util = new JsonUtil(result.getContent());
				try {
					String currentPageNum = util.getString("currentPageNum");
					String pageTotal = util.getString("pageTotal");
					// If either field fails to parse, the counters keep their previous values and
					// the page check below uses those.
					vPageTotal = Integer.parseInt(pageTotal);
					vCurrentP = Integer.parseInt(currentPageNum);
					List<Object> oblist = util.getList("data", VideoMtEntity.class);
					if(oblist.size()>0){
						for (int i = 0; i < oblist.size(); i++) {
							VideoMtEntity oc = (VideoMtEntity) oblist.get(i);
							vList.add(oc);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: pageTotal 3 with currentPageNum 3 hides the footer and disables
				// pull-load; currentPageNum 2 keeps load-more enabled.
				if (vCurrentP >= vPageTotal) {
					lv_video.DisFooterView();
					lv_video.setEnablePullLoad(false);
				} else {
					lv_video.setPullLoadEnable(true);
				}
				// Hands the whole accumulated list to the adapter after each page.
				videoAdapter.setList(vList);
				}

			}
			
		}.execute(parameters);
	
	}
	
	
	/**
	 * Mirrors getVideoData for courses, but sends the id under the key "userid" and fills subList.
	 */
	public void getSubject(String id,final int currentNum,int recordsPerPage){
		List<String[]> parameters=new ArrayList<String[]>(3);
		parameters.add(new String[]{"userid", id});
		parameters.add(new String[]{"currentPageNum", currentNum+""});
		parameters.add(new String[]{"recordsPerPage", recordsPerPage+""});
		new DaldevikTask(OthersCenterActivity.this,"http://app.example/app/cm/course/searchsometeachercourse.do",true){
			@Override
			public void doNOResult() {
				onSubjectLoad();
				if (sCurrentP >= sPageTotal) {
					lv_subject.DisFooterView();
					lv_subject.setEnablePullLoad(false);
				}
	
			}
			
			@Override
			public void CorrectResult(Object obj) {
				onSubjectLoad();
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
				}else {
					if(currentNum==1){
						subList.clear();
					}
				JsonUtil util = new JsonUtil(result.getContent());
				try {
					sPageTotal = Integer.parseInt(util.getString("pageTotal"));
					sCurrentP = Integer.parseInt(util.getString("currentPageNum"));
					List<Object> oblist = util.getList("data", CollectCoursed.class);
					if(oblist.size()>0){
						for (int i = 0; i < oblist.size(); i++) {
							CollectCoursed oc = (CollectCoursed) oblist.get(i);
							subList.add(oc);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sCurrentP >= sPageTotal) {
					lv_subject.DisFooterView();
					lv_subject.setEnablePullLoad(false);
				} else {
					lv_subject.setPullLoadEnable(true);
				}
				courseAdapter.setList(subList);
				}

			}
			
		}.execute(parameters);
	}
	
	/**
	 * Both actions run after a 1000 ms delay on the main-thread handler. Refresh reloads page 1;
	 * load-more asks for vCurrentP + 1, so vCurrentP 2 requests page 3. Without a loaded profile,
	 * only the indicators are stopped.
	 */
	public XListView.IXListViewListener vXListListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(info != null && !StringUtil.isNullWithTrim(info.getId()))
					getVideoData(info.getId(), 1, 10);
					else{
						onVideoLoad();
					}
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
							getVideoData(info.getId(), vCurrentP + 1, 10);
					} else {
						onVideoLoad();
					}
				}
			}, 1000);
		}
	};
	
	/**
	 * Stops both indicators whichever one was running and stamps the refresh time label.
	 */
	public void onVideoLoad() {
		lv_video.stopRefresh();
		lv_video.stopLoadMore();
		lv_video.setRefreshTime("刚刚");
	}
	
	/**
	 * Same behaviour as vXListListener, driving getSubject and sCurrentP.
	 */
	public XListView.IXListViewListener subXListListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(info != null && !StringUtil.isNullWithTrim(info.getId()))
					getSubject(info.getId(), 1, 10);
					else{
						onSubjectLoad();
					}
					
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info != null && !StringUtil.isNullWithTrim(info.getId()))
						getSubject(info.getId(), sCurrentP + 1, 10);
					else{
						onSubjectLoad();
					}
				}
			}, 1000);
		}
	};
	
	private void onSubjectLoad() {
		lv_subject.stopRefresh();
		lv_subject.stopLoadMore();
		lv_subject.setRefreshTime("刚刚");
	}
	
	/**
	 * Status "0" or "2" gives the white button with the same label, while "1" and "3" give the
	 * green button with different labels. A blank value, any other value or a failed request
	 * leaves tv_gz unchanged.
	 */
	public void doYzGuanZhu(String id){
		List<String[]> parameters=new ArrayList<String[]>(1);
		parameters.add(new String[]{"id", id});

		new DaldevikTask(OthersCenterActivity.this,"https://app.example/app/sn/focusinfo/judgestatus.do",true){
			@Override
			public void doNOResult() {
	
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
					
				}else {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("0".equals(re)){
								tv_gz.setText("加关注");
								tv_gz.setTextColor(getResources().getColor(R.color.white));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_white);
							}else if("1".equals(re)){
								tv_gz.setText("已关注");
								tv_gz.setTextColor(getResources().getColor(R.color.edit_color));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_green);
							}else if("2".equals(re)){
								tv_gz.setText("加关注");
								tv_gz.setTextColor(getResources().getColor(R.color.white));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_white);
							}else if("3".equals(re)){
								tv_gz.setText("互相关注");
								tv_gz.setTextColor(getResources().getColor(R.color.edit_color));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_green);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}.execute(parameters);
	}
	
	/**
	 * Re-queries the status at click time instead of reading tv_gz, so the action follows the
	 * server's current state. "0" adds, "1" or "3" removes, and "2" adds through DoXhGuanZhu.
	 */
	public void IsGuanZhu(final String id){
		List<String[]> parameters=new ArrayList<String[]>(1);
		parameters.add(new String[]{"id", id});

		new DaldevikTask(OthersCenterActivity.this,"https://app.example/app/sn/focusinfo/judgestatus.do",true){
			@Override
			public void doNOResult() {
	
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
					
				}else {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("0".equals(re)){
								DoGuanZhu(id);
							}if("1".equals(re) || "3".equals(re)){
								DoCancalGuanZhu(id);
							}if("2".equals(re)){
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
	
	/**
	 * Posts to the add endpoint. On result "1" it sets the green label and reloads the profile so
	 * the counts refresh; because of the setListView guard, the lists are not rebuilt.
	 */
	public void DoGuanZhu(String id){
		List<String[]> parameters=new ArrayList<String[]>(1);
		parameters.add(new String[]{"id", id});

		new DaldevikTask(OthersCenterActivity.this,"https://app.example/app/sn/focusinfo/add.do",true){
			@Override
			public void doNOResult() {
				
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
					
				}else {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("已关注");
								tv_gz.setTextColor(getResources().getColor(R.color.edit_color));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_green);
								getData(id1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
		}.execute(parameters);
	}
	
	/**
	 * Uses the same add endpoint as DoGuanZhu, but on success it shows the label that doYzGuanZhu
	 * uses for status "3".
	 */
	public void DoXhGuanZhu(String id){
		List<String[]> parameters=new ArrayList<String[]>(1);
		parameters.add(new String[]{"id", id});

		new DaldevikTask(OthersCenterActivity.this,"https://app.example/app/sn/focusinfo/add.do",true){
			@Override
			public void doNOResult() {
				
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
					
				}else {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("互相关注");
								tv_gz.setTextColor(getResources().getColor(R.color.edit_color));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_green);
								getData(id1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
		}.execute(parameters);
	}
	
	/**
	 * Posts to the remove endpoint. On result "1" it restores the white button and reloads the
	 * profile.
	 */
	public void DoCancalGuanZhu(String id){
		List<String[]> parameters=new ArrayList<String[]>(1);
		parameters.add(new String[]{"id", id});

		new DaldevikTask(OthersCenterActivity.this,"https://app.example/app/sn/focusinfo/remove.do",true){
			@Override
			public void doNOResult() {
				
			}
			
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper) obj;
				if(StringUtil.isNullWithTrim(result.getContent())){
					
				}else {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if(!StringUtil.isNullWithTrim(re)){
							if("1".equals(re)){
								tv_gz.setText("加关注");
								tv_gz.setTextColor(getResources().getColor(R.color.white));
								tv_gz.setBackgroundResource(R.drawable.btn_guanzhu_white);
								getData(id1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}.execute(parameters);
	}
	
	/**
	 * Callers pass the user id under USER_ID, which onCreate reads back.
	 */
	public static void launch(Context context, String id) {
		Intent intent = new Intent(context, OthersCenterActivity.class);
		intent.putExtra(USER_ID, id);
		context.startActivity(intent);
	}
	
	/**
	 * createChat:建立会话
	 */
	protected void createChat(String jid) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("to", jid);
		// Falls back to the static nickname when no profile has been parsed.
		intent.putExtra("nickName", info != null ? info.getUserName() : nickname);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View arg0) {
		Bundle b = new Bundle();
		b.putSerializable("to_userinfo", info);

		// Header clicks arrive here because initView registered this activity on each header view.
		switch (arg0.getId()) {
		case R.id.nav_left_img:
			finish();
			break;

		case R.id.imageView1:
			// Chat needs a loaded profile; until then the tap is ignored.
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
				// Drops the last three characters of the JID built from id before opening the
				// chat.
				String jid = StringUtil.getJidByName(id).substring(0,StringUtil.getJidByName(id).length() - 3);
				SLog.i("OthersCenterActivity","jid  " +  jid);
				createChat(jid);
			}

			break;
		case R.id.layout_back:
			finish();
			break;
		// Only acts once the profile has loaded, so the status request is not sent before the user
		// is known.
		case R.id.layout_gz:
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
				IsGuanZhu(id);
			}
			break;
		case R.id.layout_hy:
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
				// Known contacts go straight to chat; others get a roster request through xUtils
				// instead.
				if(isCan){
					String jid = StringUtil.getJidByName(id).substring(0,StringUtil.getJidByName(id).length() - 3);
					createChat(jid);
				}else {
	
				HttpUtils http = new HttpUtils();
				// Shares the app's cookie store so the POST carries the same session cookies as
				// other requests.
				http.configCookieStore(MyCookieStore.cookieStore);
				RequestParams params = new RequestParams();
				params.addBodyParameter("id", id);
				params.addBodyParameter("name",info.getUserName());
				http.send(
						HttpRequest.HttpMethod.POST,
						"http://app.example/app//im/roster/addroster.do",
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONObject json = new JSONObject(result);
									SLog.i("OthersCenterActivity", "result " + result);
									// Only "Y" while isCan is still false switches to the chat
									// state, matching what onStart does.
									if ("Y".equals(json.getString("result"))&& !isCan) {
									 isCan = !isCan;
									 tv_hy.setText("聊天");
								     imageView1.setVisibility(View.GONE);
                        			}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Shown only for transport failure; a non-"Y" reply leaves the
								// header unchanged without a message.
								ToastMaster.popTextToast(OthersCenterActivity.this, "添加好友失败");
							}
						});
				}
			}

			break;
		default:
			break;
	}
	}
}
