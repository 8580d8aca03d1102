/*
 * Searches videos by a keyword from the launch intent and lists matches with thumbnails in a
 * pull-to-refresh, load-more list, or a no-data view when nothing is found. onCreate builds the
 * image options before the adapter, reads the keyword and fetches page 1. getData posts keyword,
 * page and size, appends parsed videos to the shared list and stores the server's page numbers,
 * which onLoadMore uses to decide whether to fetch another page. Tapping a row with a non-blank
 * video id opens its playback screen.
 */
package cn.daldevik.latte.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.adapter.FoundListVideoAdapter;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 搜视频
 */
@NavigationConfig(titleId = R.string.search_video_title)
public class SearchVideoActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Extra key shared by launch and onCreate; both must use this constant for the keyword to
     * arrive.
     */
    private static String KEYWORD = "keywrod";
    private View view_nodata;
    private XListView lv_searchvideo;
    private String keywrod;
    /**
     * Last page reported by the server, incremented by onLoadMore before each further request.
     */
    private int currentpn;
    /**
     * Page total from the server; 0 until a response parses, so load-more does nothing before
     * then.
     */
    private int ptotal;
    private Handler mHandler;
    private FoundListVideoAdapter adapter;
    /**
     * Rows from all loaded pages; created on the first non-blank response and shared with the
     * adapter, so a refresh clear empties the adapter's data too.
     */
    private List<VideoMtEntity> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_video);
        imageLoader = ImageLoader.getInstance();
        // Must run before initView, because the adapter is constructed with these options and
        // would otherwise receive null.
        configOptions();
        initView();
        // Bound to the UI thread so the delayed runnables below can update the list views.
        mHandler = new Handler();// 主线程
        lv_searchvideo.setXListViewListener(this);
        keywrod = getIntent().getStringExtra(KEYWORD);
        if (!StringUtil.isNullWithTrim(keywrod)) {
            getData(keywrod, 1, 10);
        }
        lv_searchvideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                VideoMtEntity us = (VideoMtEntity) arg1.getTag(R.id.tag_hotyuanc_item);
                // Rows without a tagged video, or whose video id is blank, do not open playback.
                if (us != null && !StringUtil.isNullWithTrim(us.getId())) {
                    FoundDetailPlayActivity.launch(SearchVideoActivity.this, us.getId());
                }
            }
        });
    }

    public void initView() {
        view_nodata = findViewById(R.id.view_nodata);
        lv_searchvideo = (XListView) findViewById(R.id.lv_searchvideo);
        lv_searchvideo.setPullLoadEnable(true);
        adapter = new FoundListVideoAdapter(this, imageLoader, options, new AnimateFirstDisplayListener());
        lv_searchvideo.setAdapter(adapter);
    }

    private void configOptions() {
        // The same placeholder covers loading, empty URI and failure; images are cached in memory
        // and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defeat_bg)
                .showImageForEmptyUri(R.drawable.defeat_bg).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void getData(String keyword, int pagenum, int perpage) {
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"keyword", "" + keyword});
        parameters.add(new String[]{"currentPageNum", "" + pagenum});
        parameters.add(new String[]{"recordsPerPage", "" + perpage});
        new DaldevikTask(this, "http://app.host.example/app/app/common/searchmtopus.do", true) {

            @Override
            public void doNOResult() {
                // On an empty outcome the list remains visible only if earlier pages already
                // loaded rows.
                showView(list != null && !list.isEmpty());
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                // A blank body switches to the no-data view without touching the stored page
                // numbers.
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    showView(false);
                } else {
                    if (list == null) {
                        list = new ArrayList<VideoMtEntity>();
                    }
                    showView(true);
                    Log.d("sso", "momo:" + result.getContent());
                    try {
                        JsonUtil util = new JsonUtil(result.getContent());
                        String currentPageNum = util.getString("currentPageNum");
                        String pageTotal = util.getString("pageTotal");
                        // These drive load-more: currentPageNum "2" with pageTotal "2" means no
                        // further page is requested.
                        ptotal = Integer.parseInt(pageTotal);
                        currentpn = Integer.parseInt(currentPageNum);
                        // Errors reading the data array are only logged, so the page numbers still
                        // update and existing rows are kept.
                        try {
                            List<Object> oblist = util.getList("data", VideoMtEntity.class);
                            if (oblist.size() > 0) {
                                for (int i = 0; i < oblist.size(); i++) {
                                    VideoMtEntity u = (VideoMtEntity) oblist.get(i);
                                    list.add(u);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same list object is passed each time; if it holds no rows at all,
                        // the empty view is shown.
                        if (list.size() > 0) {
                            adapter.setList(list);// 刷新
                        } else {
                            showView(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After malformed JSON the empty view appears only when no earlier rows
                        // exist.
                        if (list.isEmpty()) {
                            showView(false);
                        }
                    }
                }
            }

        }.execute(new List[]{parameters});
    }

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchVideoActivity.class);
        intent.putExtra(KEYWORD, keyword);
        context.startActivity(intent);
    }

    /**
     * True shows the list and hides the placeholder; false does the reverse.
     */
    public void showView(boolean re) {
        if (re) {
            lv_searchvideo.setVisibility(View.VISIBLE);
            view_nodata.setVisibility(View.GONE);
        } else {
            lv_searchvideo.setVisibility(View.GONE);
            view_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends both pull indicators and sets the refresh-time label.
     */
    private void onLoad() {
        lv_searchvideo.stopRefresh();
        lv_searchvideo.stopLoadMore();
        lv_searchvideo.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, clears the rows so a fresh page 1 replaces them.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (list != null) {
                    list.clear();
                }
                if (!StringUtil.isNullWithTrim(keywrod)) {
                    getData(keywrod, 1, 10);
                }
                // Called right after the request is started, so indicators stop before the data
                // returns.
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With currentpn 1 and ptotal 2 this requests page 2 once; afterwards it calls
                // DisFooterView.
                if (currentpn < ptotal) {
                    currentpn++;
                    if (!StringUtil.isNullWithTrim(keywrod)) {
                        getData(keywrod, currentpn, 10);
                    }
                    // Runs before the requested page arrives; the new rows show once CorrectResult
                    // calls setList.
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    lv_searchvideo.DisFooterView();
                }
            }
        }, 2000);
    }
}
