/*
 * Runs a search screen. A button press saves the typed keyword to a local history store and sends
 * it to a remote search endpoint. The JSON reply is split into four result groups (users, courses,
 * videos and music scores), each shown in its own section with a record count. The result lists
 * are fields shared by the network callback, toShow and onClick; onClick reads their first or
 * second item to open a detail screen. Clearing the text shows the stored history instead, and
 * tapping a history entry reruns the search. An intent extra equal to IM_FLAG switches to
 * friend-invite mode, which hides the course, score and video sections and passes the flag on to
 * the full user search.
 */
package cn.daldevik.latte.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.myhomepage.MyCenterActivity;
import cn.daldevik.latte.activity.myhomepage.OthersCenterActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.activity.search.SearchCoursesActivity;
import cn.daldevik.latte.activity.search.SearchUsersActivity;
import cn.daldevik.latte.activity.search.SearchVideoActivity;
import cn.daldevik.latte.adapter.MySearchPersonAdapter;
import cn.daldevik.latte.adapter.SearchHistoryAdapter;
import cn.daldevik.latte.adapter.SearchMusicPaperAdapter;
import cn.daldevik.latte.db.SearchDB;
import cn.daldevik.latte.entity.Courses;
import cn.daldevik.latte.entity.History;
import cn.daldevik.latte.entity.Musicscore;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperDetailActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperSearchActivity1;
import cn.daldevik.latte.fragment.home.musicpaper.MyGridView;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索activity
 * 
 * 
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	// 加邀请好友
	public final static String IM_FLAG ="im";
	/**
	 * Key of the intent extra holding the mode string; launch(Context, String) writes it and
	 * onCreate copies it into flag.
	 */
	public final static String ACTION_FLAG ="imActionFlag";
	private EditText et_search;
	private Button btn_search;
	private MyGridView gv_person;
	private ListView lv_yp, lv_lishi;
	private SearchMusicPaperAdapter adapter;
	private MySearchPersonAdapter padapter;
	/**
	 * The four result lists are replaced by new lists at the start of each search reply; toShow
	 * and onClick read them by position, so items 0 and 1 feed the first and second preview slots.
	 */
	private List<UserInfo> userinfolist = new ArrayList<UserInfo>();
	private List<Courses> courseslist = new ArrayList<Courses>();
	private List<VideoMtEntity> videolist = new ArrayList<VideoMtEntity>();
	private List<Musicscore> musicslist = new ArrayList<Musicscore>();
	private RemoteImageView iv_videoone, iv_videotwo, iv_clone, iv_cltwo;
	private RelativeLayout layout_video_one, layout_video_two,
			layout_searchclone, layout_searchcltwo;
	/**
	 * tv_jlone, tv_jltwo, tv_jlthree and tv_jlfour show the record counts for courses, users,
	 * scores and videos; tv_otoone and tv_ototwo show the two course names.
	 */
	private TextView tv_anameone, tv_anametwo, tv_jlone, tv_jltwo, tv_jlthree,
			tv_jlfour, tv_otoone, tv_ototwo;
	/**
	 * layout_one to layout_four are the course, user, score and video sections; layout_search
	 * wraps all of them.
	 */
	private LinearLayout layout_one, layout_two, layout_three, layout_four,layout_search;

	private SearchHistoryAdapter lsadapter;
	private SearchDB db;

	private RelativeLayout layout_courses, layout_users, layout_yuepu,
			layout_video;

	/**
	 * Totals are read as strings from each group's reply: users, courses, videos and scores in
	 * that order. toShow parses totaltwo and totalthree as integers to decide whether the second
	 * course or video slot is shown.
	 */
	private String totalone, totaltwo, totalthree, totalfour; // 总共数据
	private TextView tv_search_people;
	/**
	 * Stays empty unless the launching intent carries ACTION_FLAG; only its equality with IM_FLAG
	 * is tested.
	 */
	private String flag ="";

	@TargetApi(Build.VERSION_CODES.DONUT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		// History store used by getLsData to read entries and by addforDb to insert them.
		db = SearchDB.getInstance(this);
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null){
			// Must be set before initView runs, because initView already checks flag to pick the
			// people heading.
			this.flag=bundle.getString(ACTION_FLAG);
		}
		initView();

		// The position indexes userinfolist, which is the list toShow hands to padapter for type
		// 1.
		gv_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             private FTApplication app;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo userinfo = userinfolist.get(position);
				if (userinfo!=null&&!StringUtil.isNullWithTrim(userinfo.getId())) {
					 app= (FTApplication)getApplication();
					 // The signed-in user's own id opens their own center screen instead of
					 // another user's page.
					 if(userinfo.getId().equals(app.my_id)){
						 MyCenterActivity.launch(SearchActivity.this,"");
						 return;
					 }
					OthersCenterActivity.launch(SearchActivity.this, userinfo.getId());

				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void initView() {
		gv_person = (MyGridView) findViewById(R.id.gv_person);
		padapter = new MySearchPersonAdapter(this);
		gv_person.setAdapter(padapter);

		iv_videoone = (RemoteImageView) findViewById(R.id.iv_videoone);
		iv_videotwo = (RemoteImageView) findViewById(R.id.iv_videotwo);
		layout_video_one = (RelativeLayout) findViewById(R.id.layout_video_one);
		layout_video_one.setOnClickListener(this);
		layout_video_two = (RelativeLayout) findViewById(R.id.layout_video_two);
		layout_video_two.setOnClickListener(this);

		layout_one = (LinearLayout) findViewById(R.id.layout_one);
		layout_two = (LinearLayout) findViewById(R.id.layout_two);
		layout_three = (LinearLayout) findViewById(R.id.layout_three);
		layout_four = (LinearLayout) findViewById(R.id.layout_four);

		iv_clone = (RemoteImageView) findViewById(R.id.iv_clone);
		iv_cltwo = (RemoteImageView) findViewById(R.id.iv_cltwo);
		layout_searchclone = (RelativeLayout) findViewById(R.id.layout_searchclone);
		layout_searchcltwo = (RelativeLayout) findViewById(R.id.layout_searchcltwo);
		layout_searchclone.setOnClickListener(this);
		layout_searchcltwo.setOnClickListener(this);

		tv_anameone = (TextView) findViewById(R.id.tv_anameone);
		tv_anametwo = (TextView) findViewById(R.id.tv_anametwo);

		tv_jlone = (TextView) findViewById(R.id.tv_jlone);
		tv_jltwo = (TextView) findViewById(R.id.tv_jltwo);
		tv_jlthree = (TextView) findViewById(R.id.tv_jlthree);
		tv_jlfour = (TextView) findViewById(R.id.tv_jlfour);

		layout_courses = (RelativeLayout) findViewById(R.id.layout_courses);
		layout_users = (RelativeLayout) findViewById(R.id.layout_users);
		layout_yuepu = (RelativeLayout) findViewById(R.id.layout_yuepu);
		layout_video = (RelativeLayout) findViewById(R.id.layout_video);

		layout_courses.setOnClickListener(this);
		layout_users.setOnClickListener(this);
		layout_yuepu.setOnClickListener(this);
		layout_video.setOnClickListener(this);

		tv_otoone = (TextView) findViewById(R.id.tv_otoone);
		tv_ototwo = (TextView) findViewById(R.id.tv_ototwo);

		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		// Flips the button label: non-empty text shows the search label, empty text shows the
		// cancel label. onClick relies on that label to decide between searching and closing.
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0)
					btn_search.setText("搜索");
				else
					btn_search.setText("取消");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// A second watcher handles the cleared-text case by restoring the history view.
		et_search.addTextChangedListener(textWatche);

		lv_lishi = (ListView) findViewById(R.id.lv_lishi);
		lv_yp = (ListView) findViewById(R.id.lv_yp);
		adapter = new SearchMusicPaperAdapter(this);
		lsadapter = new SearchHistoryAdapter(this);
		lv_yp.setAdapter(adapter);

		lv_lishi.setAdapter(lsadapter);
		lv_lishi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The History entry is read from the row view's tag, not from the adapter by
				// position.
				History ls = (History) view.getTag(R.id.tag_search_lishi_item);
				if (ls != null && !StringUtil.isNullWithTrim(ls.getNr())) {
					// Runs the search directly without storing the entry again, since addforDb is
					// only called from the button. Setting the text afterwards makes the first
					// watcher switch the button to the search label.
					getDataTwo(ls.getNr());
					et_search.setText(ls.getNr());
				}
			}
		});

		lv_yp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The score is likewise read from the row tag, and its id opens the score detail
				// screen.
				Musicscore ms = (Musicscore) view
						.getTag(R.id.tag_search_qp);
				if (ms != null && !StringUtil.isNullWithTrim(ms.getId())) {

					MusicPaperDetailActivity.launch(SearchActivity.this, ms.getId());
				}
			}
		});
       tv_search_people=(TextView) findViewById(R.id.tv_search_people);
       // In invite mode the people heading shows the add-friends text.
       if(IM_FLAG.equals(flag))
       {
    	   tv_search_people.setText(getString(R.string.addFriends));
       }
	}
	/**
	 * 搜索
	 * @param context
	 */
	public static void launch(Context context) {
		// Starts the screen with no extra, so flag stays empty and all four sections can show.
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	public static void launch(Context context ,String content) {
		Intent intent = new Intent(context, SearchActivity.class);
		// The content becomes flag in the new screen; passing IM_FLAG turns on invite mode.
		intent.putExtra(ACTION_FLAG, content);
		context.startActivity(intent);
	}

	
	/**
	 * Sends the keyword as the single "keyword" parameter. The reply is handled in CorrectResult,
	 * which fills the four lists and the totals and drives section visibility.
	 */
	public void getDataTwo(String keyword) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "keyword", keyword });

		new DaldevikTask(SearchActivity.this, "http://app.music-school.example/app/app/common/search.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// Blank content is ignored, leaving the lists and views as they were.
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					final JsonUtil util = new JsonUtil(result.getContent());
					Log.i("search result ", result.getContent());
					try {
						// 数据初始化
						userinfolist = new ArrayList<UserInfo>();
						courseslist = new ArrayList<Courses>();
						videolist = new ArrayList<VideoMtEntity>();
						musicslist = new ArrayList<Musicscore>();

						// Each group's items are parsed from the "data" array under its key:
						// users, courses, mtopus for videos and musicpapers for scores.
						List<Object> objuserinfo = util.getListtwo("users",
								"data", UserInfo.class);
						List<Object> objcourses = util.getListtwo("courses",
								"data", Courses.class);

						List<Object> objvideos = util.getListtwo("mtopus",
								"data", VideoMtEntity.class);

						List<Object> objmusicpapers = util.getListtwo(
								"musicpapers", "data", Musicscore.class);

						// Each group's "total" is read from a new parse of the content. If any
						// parsing step throws, the catch below logs it and every later step,
						// including section visibility and re-enabling the button, is skipped.
						totalone = util.getJsonObject(result.getContent())
								.getJSONObject("users").getString("total");
						totaltwo = util.getJsonObject(result.getContent())
								.getJSONObject("courses").getString("total");
						totalthree = util.getJsonObject(result.getContent())
								.getJSONObject("mtopus").getString("total");
						totalfour = util.getJsonObject(result.getContent())
								.getJSONObject("musicpapers").getString("total");
						
						
                       
                       // When all four groups are empty, the history list returns and a toast asks
                       // for a new search; otherwise the results panel is shown.
                       if(objcourses.size()<=0&&objuserinfo.size()<=0&&objmusicpapers.size()<=0&&objvideos.size()<=0){
                    	   
                    	   showView(false);
                       }else {
                    	   showView(true);
                    	   
                       }
						// toShow(2) runs after each add, so it sees the list grow one item at a
						// time. For example, with 3 courses it runs at sizes 1, 2 and 3; the last
						// call matches neither preview branch, so the previews set by the size-2
						// call remain.
						if (objcourses.size() > 0) {

							for (int i = 0; i < objcourses.size(); i++) {
								Courses c = (Courses) objcourses.get(i);
								courseslist.add(c);
								toShow(2);
							}

						} else {

							// An empty group hides its section here, because toShow is never
							// called for it.
							layout_one.setVisibility(View.GONE);

						}

						if (objuserinfo.size() > 0) {

							for (int i = 0; i < objuserinfo.size(); i++) {
								UserInfo u = (UserInfo) objuserinfo.get(i);
								userinfolist.add(u);
								toShow(1);

							}

						} else {
							layout_two.setVisibility(View.GONE);
						}

						if (objmusicpapers.size() > 0) {

							for (int i = 0; i < objmusicpapers.size(); i++) {
								Musicscore v = (Musicscore) objmusicpapers
										.get(i);
								musicslist.add(v);
								toShow(4);
							}

						} else {
							layout_three.setVisibility(View.GONE);
						}

						if (objvideos.size() > 0) {

							for (int i = 0; i < objvideos.size(); i++) {
								VideoMtEntity v = (VideoMtEntity) objvideos
										.get(i);
								videolist.add(v);
								toShow(3);
							}

						} else {
							layout_four.setVisibility(View.GONE);
						}

						btn_search.setClickable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}

	/**
	 * First sets every section's visibility from the current list sizes and the mode, then fills
	 * the views of the given type only (1 users, 2 courses, 3 videos, 4 scores). totaltwo and
	 * totalthree are parsed with Integer.parseInt here, so a non-numeric total throws into
	 * getDataTwo's catch.
	 */
	public void toShow(int type) {
		if ((courseslist.size() == 0) || IM_FLAG.equals(flag)) {
			layout_one.setVisibility(View.GONE);
		} else {
			layout_one.setVisibility(View.VISIBLE);
			// A course total of 1 hides the second course slot; any other total, such as "5",
			// shows it.
			if (Integer.parseInt(totaltwo) == 1) {
				layout_searchcltwo.setVisibility(View.GONE);
			}else {
				layout_searchcltwo.setVisibility(View.VISIBLE);
			}
		}

		// Users are not filtered by mode, so invite mode still lists people.
		if (userinfolist.size() == 0) {
			layout_two.setVisibility(View.GONE);
		} else {
			layout_two.setVisibility(View.VISIBLE);
		}

		if ((musicslist.size() == 0) || IM_FLAG.equals(flag)) {
			layout_three.setVisibility(View.GONE);
		} else {
			layout_three.setVisibility(View.VISIBLE);
		}

		if ((videolist.size() == 0) || IM_FLAG.equals(flag)) {
			layout_four.setVisibility(View.GONE);
		} else {
			layout_four.setVisibility(View.VISIBLE);
			// A video total of 1 hides the second video slot.
			if (Integer.parseInt(totalthree) == 1) {
				layout_video_two.setVisibility(View.GONE);
			} else {
				layout_video_two.setVisibility(View.VISIBLE);
			}
		}

		switch (type) {
		case 1:
			if (userinfolist.size() > 0) {
				if (!StringUtil.isNullWithTrim(totalone)) {
					tv_jltwo.setText("查询到" + totalone + "条记录");
				}
				padapter.setList(userinfolist);
			}
			break;
		case 2:

			if (courseslist.size() > 0) {
				if (!StringUtil.isNullWithTrim(totaltwo)) {
					tv_jlone.setText("查询到" + totaltwo + "条记录");
				}
				// Only the first two courses get previews; the name is set even when the icon is
				// blank.
				if (courseslist.size() == 1) {
					tv_otoone.setText(courseslist.get(0).getCourseName());
					if (!StringUtil.isNullWithTrim(courseslist.get(0)
							.getCourseIcon())) {

						// The category letter picks the cover folder (O, L or R); any other letter
						// leaves the image unchanged.
						if ("O".equals(courseslist.get(0).getCourseCategory())) {
							iv_clone.setImageUrl("http://dss.music-school.example/occover/"
									+ courseslist.get(0).getCourseIcon());
						} else if ("L".equals(courseslist.get(0)
								.getCourseCategory())) {
							iv_clone.setImageUrl("http://dss.music-school.example/lccover/"
									+ courseslist.get(0).getCourseIcon());
						} else if ("R".equals(courseslist.get(0)
								.getCourseCategory())) {
							iv_clone.setImageUrl("http://dss.music-school.example/vccover/"
									+ courseslist.get(0).getCourseIcon());
						}
					}

				} else if (courseslist.size() == 2) {
					tv_otoone.setText(courseslist.get(0).getCourseName());
					tv_ototwo.setText(courseslist.get(1).getCourseName());

					if (!StringUtil.isNullWithTrim(courseslist.get(0)
							.getCourseIcon())) {
						if ("O".equals(courseslist.get(0).getCourseCategory())) {
							iv_clone.setImageUrl("http://dss.music-school.example/occover/"
									+ courseslist.get(0).getCourseIcon());
						} else if ("L".equals(courseslist.get(0)
								.getCourseCategory())) {
							iv_clone.setImageUrl("http://dss.music-school.example/lccover/"
									+ courseslist.get(0).getCourseIcon());
						} else if ("R".equals(courseslist.get(0)
								.getCourseCategory())) {
							iv_clone.setImageUrl("http://dss.music-school.example/vccover/"
									+ courseslist.get(0).getCourseIcon());
						}
					}

					if (!StringUtil.isNullWithTrim(courseslist.get(1)
							.getCourseIcon())) {

						if ("O".equals(courseslist.get(1).getCourseCategory())) {
							iv_cltwo.setImageUrl("http://dss.music-school.example/occover/"
									+ courseslist.get(1).getCourseIcon());
						} else if ("L".equals(courseslist.get(1)
								.getCourseCategory())) {
							iv_cltwo.setImageUrl("http://dss.music-school.example/lccover/"
									+ courseslist.get(1).getCourseIcon());
						} else if ("R".equals(courseslist.get(1)
								.getCourseCategory())) {
							iv_cltwo.setImageUrl("http://dss.music-school.example/vccover/"
									+ courseslist.get(1).getCourseIcon());
						}

					}

				}

			}
			break;
		case 3:
			if (videolist.size() > 0) {
				if (!StringUtil.isNullWithTrim(totalthree)) {
					tv_jlfour.setText("查询到" + totalthree + "条记录");
				}
				// One video fills the first slot's image and title.
				if (videolist.size() == 1) {
					iv_videoone
							.setImageUrl("http://static.music-school.example/mt/image/" +
									videolist.get(0).getVideoImg());
					tv_anameone.setText(videolist.get(0).getVideoTitle());

				} else if (videolist.size() == 2) {
					// The size-2 branch does not set the first title; that came from the size-1
					// call made earlier in the same loop.
					tv_anametwo.setText(videolist.get(1).getVideoTitle());
					iv_videoone
							.setImageUrl("http://static.music-school.example/mt/image/" +
									videolist.get(0).getVideoImg());
					iv_videotwo
							.setImageUrl("http://static.music-school.example/mt/image/" +
									videolist.get(1).getVideoImg());
				}
			}
			break;
		case 4:

			if (musicslist.size() > 0) {
				if (!StringUtil.isNullWithTrim(totalfour)) {
					tv_jlthree.setText("查询到" + totalfour + "条记录");
				}
				// The adapter gets the whole score list, then the list view is resized to fit
				// every row.
				adapter.setList(musicslist);
				setListViewHeightBasedOnChildren(lv_yp);
			}
			break;
		}

	}

	/**
	 * 从数据库取出历史
	 * 
	 * 
	 */
	public void getLsData() {
		// Nothing changes when the store returns null or an empty list. Otherwise queryWb is
		// called again and its result is reversed, so entries show in the opposite order to what
		// it returns.
		if (db.queryWb() != null && db.queryWb().size() > 0) {
			ArrayList<History> history = db.queryWb();
			Collections.reverse(history);
			lsadapter.setList(history);
		}
	}

	/**
	 * Sums the measured height of each row built by the score adapter field, not the list view's
	 * own adapter, then adds one divider between each pair of rows. For example, 3 rows of 80px
	 * with a 2px divider give 240 + 2 × 2 = 244px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		if (listView == null) {
			return;

		} else {
			if (adapter == null) {
				return;
			}
			int totalHeight = 0;

			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, listView);

				// Zero specs are unspecified measure specs, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();

			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));

			listView.setLayoutParams(params);
		}
	}

	/**
	 * When the text becomes empty, the results panel is hidden and the history list is shown and
	 * reloaded. The user, course and video lists are replaced with empty ones.
	 */
	private TextWatcher textWatche =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.v(getClass().getSimpleName(), "--------afterTextChanged ------");
			if(s!=null){
				String value=s.toString();
				if(value.length()==0){
					lv_lishi.setVisibility(View.VISIBLE);
					layout_search.setVisibility(View.GONE);
					userinfolist = new ArrayList<UserInfo>();
					courseslist = new ArrayList<Courses>();
					videolist = new ArrayList<VideoMtEntity>();
					getLsData();
				}
			}
			
		}
	};
	/**
	 * 
	 * 插入历史数据
	 * 
	 *
	 */
	public void addforDb() {
		// The trimmed keyword is stored with the current time in milliseconds as a string; blank
		// input is not stored.
		String str = et_search.getText().toString().trim();

		if (!StringUtil.isNullWithTrim(str)) {
			History hs = new History(str, System.currentTimeMillis() + "");
			db.insertone(hs);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down and consumed, closing with the same fade used on entry; all
		// other keys go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Trimmed once and shared by every branch: the search itself and the "see all" screens.
		String keyword = et_search.getText().toString().trim();
		switch (view.getId()) {
		case R.id.btn_search:
			// The label set by the first watcher decides the action: the cancel label closes the
			// screen, any other label starts a search.
			if (btn_search.getText().equals("取消")) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				// Setting the cancel label first means a second press before any new typing closes
				// the screen.
				btn_search.setText("取消");
				addforDb();

				// 收回键盘
				View decorView = getWindow().peekDecorView();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				// Results stay hidden until the reply arrives and showView reveals them.
				layout_search.setVisibility(View.GONE);
				getDataTwo(keyword);
			}
			break;
		case R.id.layout_courses:// 课程
			// Each section header opens its full search list for the same keyword.
			SearchCoursesActivity.launch(this, keyword);
			break;
		case R.id.layout_searchclone:// 01课详情
			// The first course slot opens a detail screen chosen by category: L, O and R each map
			// to a different screen, and any other letter opens nothing.
			if (courseslist.size() > 0
					&& !StringUtil.isNullWithTrim(courseslist.get(0)
							.getCourseId())) {
				if ("L".equals(courseslist.get(0).getCourseCategory())) {
					OpDetailNoBuyActivity.launch(SearchActivity.this,
							courseslist.get(0).getCourseId());
				} else if ("O".equals(courseslist.get(0).getCourseCategory())) {
					OneDetailNoBuyActivity.launch(SearchActivity.this,
							courseslist.get(0).getCourseId());
				} else if ("R".equals(courseslist.get(0).getCourseCategory())) {
					ReDetailNoBuyActivity.launch(SearchActivity.this,
							courseslist.get(0).getCourseId());
				}
			}

			break;
		case R.id.layout_searchcltwo:// 01课详情
			// The second slot needs at least two courses before index 1 is read.
			if (courseslist.size() > 1
					&& !StringUtil.isNullWithTrim(courseslist.get(1)
							.getCourseId())) {
				if ("L".equals(courseslist.get(1).getCourseCategory())) {
					OpDetailNoBuyActivity.launch(SearchActivity.this,
							courseslist.get(1).getCourseId());
				} else if ("O".equals(courseslist.get(1).getCourseCategory())) {
					OneDetailNoBuyActivity.launch(SearchActivity.this,
							courseslist.get(1).getCourseId());
				} else if ("R".equals(courseslist.get(1).getCourseCategory())) {
					ReDetailNoBuyActivity.launch(SearchActivity.this,
							courseslist.get(1).getCourseId());
				}
			}

			break;
		case R.id.layout_users:// 用户
			// Invite mode passes the flag on so the full user list keeps the same mode.
			if(IM_FLAG.equals(flag)){
				SearchUsersActivity.launch(this, keyword,IM_FLAG);
			}else {
				SearchUsersActivity.launch(this, keyword);
            }

			break;
		case R.id.layout_yuepu:// 乐谱
			MusicPaperSearchActivity1.launch(this, keyword);
			break;
		case R.id.layout_video:// 视频
			SearchVideoActivity.launch(this, keyword);
			break;
		case R.id.layout_video_one:// 视频详情
			// Video slots open the player by id, and only when the list has that many items.
			if (videolist.size() > 0
					&& !StringUtil.isNullWithTrim(videolist.get(0).getId())) {
				FoundDetailPlayActivity.launch(this,
						videolist.get(0).getId());
			}
			break;
		case R.id.layout_video_two:// 视频详情
			if (videolist.size() > 1
					&& !StringUtil.isNullWithTrim(videolist.get(1).getId())) {
				FoundDetailPlayActivity.launch(this,
						videolist.get(1).getId());
			}
			break;
		}

	}
	
	
	/**
	 * true shows the results panel over the history list; false restores the history list and
	 * shows a toast.
	 */
	public void showView(boolean show){
		if(show){
			lv_lishi.setVisibility(View.GONE);
			layout_search.setVisibility(View.VISIBLE);

		}else {
			lv_lishi.setVisibility(View.VISIBLE);
			layout_search.setVisibility(View.GONE);
			ToastMaster.popTextToast(SearchActivity.this, "没有满足的条件 重新搜索");
		}
		
	}
}
