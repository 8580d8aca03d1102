/*
 * Shows a paged, pull-to-refresh list of Musicscore results from the search endpoint, sending the
 * launch string as the request's keyword with an empty category. launch stores the string in the
 * Intent under KEY_WORD, onCreate reads it, and initView binds the XListView and fetches page 1
 * with 10 rows. getData runs a DaldevikTask whose callback appends parsed items to the shared
 * list, records the server's page counters and chooses between the list and the empty view.
 * onRefresh reloads from page 1 after clearing the list, and onLoadMore advances one page until
 * ptotal is reached; both act after a 2-second delay.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.Musicscore;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.yp_title)
public class MusicPaperSearchActivity1 extends BaseActivity implements
		XListView.IXListViewListener {
	private View view_nodata;
	private String key_word;
	/**
	 * Extra key shared by launch and onCreate.
	 */
	private static final String KEY_WORD = "key_word";
	private MusicscoreAdapter adapter;
	private XListView lv_search;
	/**
	 * Holds rows from every loaded page; it is null before the first non-empty response.
	 */
	private List<Musicscore> list;

	/**
	 * Set from each response's currentPageNum and pageTotal, and compared in onLoadMore.
	 */
	private int currentpn;
	private int ptotal;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_search);
		key_word = getIntent().getStringExtra(KEY_WORD);
		mHandler = new Handler();
		initView();
		// Placed after initView, which is where lv_search gets assigned.
		lv_search.setXListViewListener(this);
	}

	public void initView() {
		view_nodata = findViewById(R.id.view_nodata);
		lv_search = (XListView) findViewById(R.id.lv_search);
		lv_search.setPullLoadEnable(true);
		adapter = new MusicscoreAdapter(MusicPaperSearchActivity1.this);
		lv_search.setAdapter(adapter);
		getData(1, 10, key_word);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Musicscore mc = (Musicscore) view
						.getTag(R.id.tag_myup_yuepu_item);
				// header and footer rows carry no item tag
				if (mc != null && !StringUtil.isNullWithTrim(mc.getId())) {
					MusicPaperDetailActivity.launch(MusicPaperSearchActivity1.this, mc.getId());
				}
			}
		});
	}

	/**
	 * The request carries key_word as keyword, an empty opernCategory, and the page values as
	 * strings.
	 */
	public void getData(int pagenum, int perpage, String keyword) {

		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "keyword", key_word });
		parameters.add(new String[] { "opernCategory", ""});
		parameters.add(new String[] { "currentPageNum", "" + pagenum });
		parameters.add(new String[] { "recordsPerPage", "" + perpage });

		DaldevikTask task = new DaldevikTask(MusicPaperSearchActivity1.this,
				"http://app.musicpaper.example/app/mp/musicpaper/search.do", true) {
			@Override
			public void doNOResult() {
				// Already loaded rows stay on screen when no result comes back.
				showView(list != null && !list.isEmpty());
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					showView(true);
					// Lazy creation lets every page add to one list.
					if (list == null) {
						list = new ArrayList<Musicscore>();
					}
					try {
						JsonUtil object = new JsonUtil(result.getContent());
						String currentPageNum = object.getString("currentPageNum");
						String pageTotal = object.getString("pageTotal");
						// These values decide whether another page can be fetched.
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);

						// A failure while reading data leaves the new page counters in place and
						// adds no rows.
						try {
							List<Object> objlist = object.getList("data", Musicscore.class);
							if(objlist.size() > 0){
								for (int i = 0; i < objlist.size(); i++) {
									Musicscore mc = (Musicscore) objlist.get(i);
									list.add(mc);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A parsed page with no rows, and no earlier rows, falls back to the empty
					// view.
					if (list.size() > 0) {
						adapter.setList(list);
					} else {
						showView(false);
					}

				}
			}
		};
		task.execute(parameters);

	}

	/**
	 * true shows the list and hides the empty view; false does the reverse.
	 */
	public void showView(boolean re) {
		if (re) {
			lv_search.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_search.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	public static void launch(Context context, String keyword) {
		Intent intent = new Intent(context, MusicPaperSearchActivity1.class);
		intent.putExtra(KEY_WORD, keyword);
		context.startActivity(intent);
	}

	/**
	 * 刷新
	 */
	private void onLoad() {
		lv_search.stopRefresh();
		lv_search.stopLoadMore();
		lv_search.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Emptying the list first keeps page 1 from being appended after the stale rows.
				if (list != null) {
					list.clear();
				}
				getData(1, 10, key_word);
				// The pull indicators end right after the request is sent.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with currentpn 2 and ptotal 2 no request is made and the load-more
				// footer is hidden.
				if (currentpn < ptotal){
					currentpn++;
					getData(currentpn, 10, key_word);
					// The rows for the requested page are added later, when the task callback
					// hands the list to the adapter.
					adapter.notifyDataSetChanged();
					onLoad();
				}else {
					lv_search.DisFooterView();
				}
			}
		}, 2000);
	}
}
