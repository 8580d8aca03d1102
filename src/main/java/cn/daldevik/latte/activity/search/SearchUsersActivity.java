/*
 * Searches users by a keyword passed in the launch intent and shows matches in a pull-to-refresh,
 * load-more list, with a no-data view as fallback. onCreate reads the keyword and fetches page 1.
 * getData posts the keyword, page and page size, then appends parsed users to the shared list,
 * records the server's page numbers and switches between the list and the empty view. onRefresh
 * refetches page 1 after clearing; onLoadMore asks for the next page only while pages remain.
 * Tapping a row opens either the signed-in user's own center or another user's center.
 */
package cn.daldevik.latte.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myhomepage.MyCenterActivity;
import cn.daldevik.latte.activity.myhomepage.OthersCenterActivity;
import cn.daldevik.latte.adapter.SearchUsersAdapter;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 搜人
 */
@NavigationConfig(titleId = R.string.zhaoren)
public class SearchUsersActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Intent extra key used by both launch overloads and read back in onCreate, so both sides must
     * use this same constant.
     */
    private static String KEYWORD = "keywrod";
    private View view_nodata;
    private XListView lv_searchuser;
    private String keywrod;
    /**
     * Page number last reported by the server; onLoadMore compares it with ptotal and increments
     * it before requesting the next page.
     */
    private int currentpn;
    /**
     * Server's page total; it stays 0 until a response parses, so load-more requests nothing
     * before the first page arrives.
     */
    private int ptotal;
    private Handler mHandler;
    private SearchUsersAdapter adapter;
    /**
     * Accumulates rows across pages; it is created on the first non-blank response and handed to
     * the adapter, so clearing it on refresh also empties what the adapter holds.
     */
    private List<UserInfo> list;
    protected FTApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_users);
        initView();
        // Created on the UI thread, so the delayed refresh and load-more runnables run there and
        // may touch views.
        mHandler = new Handler();// 主线程
        lv_searchuser.setXListViewListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String flag = bundle.getString(ACTION_FLAG);
            // Putting the constant first makes an absent flag compare false instead of throwing.
            if (IM_FLAG.equals(flag)) {
                mDefaultTopNavigation.setTitle(R.string.addFriends);
            }
        }
        keywrod = getIntent().getStringExtra(KEYWORD);
        if (!StringUtil.isNullWithTrim(keywrod)) {
            getData(keywrod, 1, 10);
        }
        lv_searchuser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The adapter stores each row's user under this tag; a view without it gives null
                // and the click is ignored.
                UserInfo us = (UserInfo) arg1.getTag(R.id.tag_search_person_list);
                if (us == null) {
                    return;
                }
                app = (FTApplication) getApplication();
                // Matching the signed-in id opens the own center with an empty argument; any other
                // id is passed to the other-user center.
                if (us.getId().equals(app.my_id)) {
                    MyCenterActivity.launch(SearchUsersActivity.this, "");
                } else {
                    OthersCenterActivity.launch(SearchUsersActivity.this, us.getId());
                }
            }
        });
    }

    public void initView() {
        view_nodata = findViewById(R.id.view_nodata);
        lv_searchuser = (XListView) findViewById(R.id.lv_searchuser);
        lv_searchuser.setPullLoadEnable(true);
        adapter = new SearchUsersAdapter(this);
        lv_searchuser.setAdapter(adapter);
    }

    public void getData(String keyword, int pagenum, int perpage) {
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"keyword", "" + keyword});
        parameters.add(new String[]{"currentPageNum", "" + pagenum});
        parameters.add(new String[]{"recordsPerPage", "" + perpage});
        new DaldevikTask(this, "http://app.host.example/app/app/common/searchusers.do", true) {

            @Override
            public void doNOResult() {
                // With no result, the list stays visible only if earlier pages already filled it.
                showView(list != null && !list.isEmpty());
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    showView(false);
                } else {
                    if (list == null) {
                        list = new ArrayList<UserInfo>();
                    }
                    showView(true);
                    Log.d("sso", "momo:" + result.getContent());
                    try {
                        JsonUtil util = new JsonUtil(result.getContent());
                        String currentPageNum = util.getString("currentPageNum");
                        String pageTotal = util.getString("pageTotal");
                        // These values drive onLoadMore: currentPageNum "1" with pageTotal "3"
                        // allows two more page requests.
                        ptotal = Integer.parseInt(pageTotal);
                        currentpn = Integer.parseInt(currentPageNum);
                        // A failure reading the data array is only logged, so the page numbers
                        // above still take effect and earlier rows remain.
                        try {
                            List<Object> oblist = util.getList("data", UserInfo.class);
                            if (oblist.size() > 0) {
                                for (int i = 0; i < oblist.size(); i++) {
                                    UserInfo u = (UserInfo) oblist.get(i);
                                    list.add(u);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same list instance is set each time; with no rows at all the empty
                        // view is shown.
                        if (list.size() > 0) {
                            adapter.setList(list);// 刷新
                        } else {
                            showView(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON shows the empty view only when nothing was loaded before.
                        if (list.isEmpty()) {
                            showView(false);
                        }
                    }
                }
            }

        }.execute(new List[]{parameters});
    }

    /**
     * Passed as content to the three-argument launch; onCreate then retitles the screen for adding
     * friends.
     */
    public static final String IM_FLAG = "im";
    private static final String ACTION_FLAG = "action_im_flag";

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchUsersActivity.class);
        intent.putExtra(KEYWORD, keyword);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument launch, plus content stored under ACTION_FLAG for onCreate to
     * compare with IM_FLAG.
     */
    public static void launch(Context context, String keyword, String content) {
        Intent intent = new Intent(context, SearchUsersActivity.class);
        intent.putExtra(KEYWORD, keyword);
        intent.putExtra(ACTION_FLAG, content);
        context.startActivity(intent);
    }

    public void showView(boolean re) {
        if (re) {
            lv_searchuser.setVisibility(View.VISIBLE);
            view_nodata.setVisibility(View.GONE);
        } else {
            lv_searchuser.setVisibility(View.GONE);
            view_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void onLoad() {
        lv_searchuser.stopRefresh();
        lv_searchuser.stopLoadMore();
        lv_searchuser.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then clears the rows so page 1 replaces rather than appends to them.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (list != null) {
                    list.clear();
                }
                if (!StringUtil.isNullWithTrim(keywrod)) {
                    getData(keywrod, 1, 10);
                }
                // Stops the indicators right after the request is issued, not when its response
                // arrives.
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With currentpn 1 and ptotal 3 this requests page 2, then page 3; at page 3 it
                // calls DisFooterView instead.
                if (currentpn < ptotal) {
                    currentpn++;
                    if (!StringUtil.isNullWithTrim(keywrod)) {
                        getData(keywrod, currentpn, 10);
                    }
                    // This runs before the new page arrives; its rows appear only when
                    // CorrectResult calls setList.
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    lv_searchuser.DisFooterView();
                }
            }
        }, 2000);
    }
}
