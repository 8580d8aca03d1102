/*
 * Lists one-to-one courses page by page in a pull-to-refresh list and opens a detail screen for a
 * tapped course. initView requests page 1 at once. Each response stores its page counters in
 * currentpn and ptotal, appends its OneToOne items to list and passes the list to OneToOneAdapter;
 * list is created on the first non-blank response. Refresh and load-more run on mHandler two
 * seconds after the gesture: refresh clears the list and asks for page 1, and load-more asks for
 * the next page while currentpn is below ptotal. showView swaps the list with the no-data view.
 */
package cn.daldevik.latte.fragment.home.mycourse;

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
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.onetoone.OneToOneAdapter;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 一对一课程列表
 */
@NavigationConfig(titleId = R.string.one_onetitle) public class OneToOneActivity extends BaseActivity
        implements XListView.IXListViewListener {

    private XListView kc_oto; //列表
    private OneToOneAdapter adapter;
    /**
     * Null until the first non-blank response, so the callbacks and refresh check for null before
     * using it.
     */
    private List<OneToOne> list;

    private View view_nodata;// 无数据

    private Handler mHandler;

    /**
     * Page number from the last parsed response, advanced by onLoadMore.
     */
    private int currentpn;
    /**
     * Total pages from the last parsed response; it stays 0 until one is parsed, so load-more only
     * hides the footer before then.
     */
    private int ptotal;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_oto);

        initView();
        // Only refresh and load-more use the handler, and they fire through the listener attached
        // on the next line, so creating it after initView's first request is enough.
        mHandler = new Handler();
        kc_oto.setXListViewListener(this);
    }

    public void initView() {

        kc_oto = (XListView) findViewById(R.id.kc_oto);
        kc_oto.setPullLoadEnable(true);
        adapter = new OneToOneAdapter(OneToOneActivity.this);

        kc_oto.setAdapter(adapter);

        // Looked up before the first request is made, since every response path calls showView,
        // which uses it.
        view_nodata = findViewById(R.id.view_nodata);

        // 获取第一页数据
        getData(1, 10);

        kc_oto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's record comes from the tag_onetoone_item tag; a missing record or blank
                // id opens nothing.
                OneToOne on = (OneToOne) view.getTag(R.id.tag_onetoone_item);

                if (on != null) {
                    if (!StringUtil.isNullWithTrim(on.getId())) {
                        // 跳转到详情界面
                        OneDetailNoBuyActivity.launch(OneToOneActivity.this, on.getId());
                    }
                }
            }
        });
    }

    //获取数据
    public void getData(int pagenum, int perpage) {

        // Only paging is sent: page number and page size as decimal strings.
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[] { "currentPageNum", pagenum + "" });
        parameters.add(new String[] { "recordsPerPage", perpage + "" });

        new DaldevikTask(this, "http://app.musicapp.example/app/cm/course/searcho2ocourse.do", true) {
            @Override public void doNOResult() {
                // A list that is still null counts as empty, so the no-data view shows.
                showView(list != null && !list.isEmpty());
            }

            @Override public void CorrectResult(Object response) {
                HttpResponseWrapper result = (HttpResponseWrapper) response;
                // A blank body counts as no courses.
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    showView(false);
                } else {

                    if (list == null) {
                        list = new ArrayList<OneToOne>();
                    }

                    // The list is shown before parsing and is switched back below if no items end
                    // up in it.
                    showView(true);

                    Log.d("sso", "momo:" + result.getContent());

                    try {
                        JsonUtil json = new JsonUtil(result.getContent());

                        String currentPageNum = json.getString("currentPageNum");
                        String pageTotal = json.getString("pageTotal");
                        // Both counters are parsed before the items are read, so a failure in the
                        // data list still keeps this response's paging state.
                        ptotal = Integer.parseInt(pageTotal);

                        currentpn = Integer.parseInt(currentPageNum);
                        try {
                            // A failure reading this page's items is only logged, and the page
                            // adds nothing.
                            List<Object> oblist = json.getList("data", OneToOne.class);

                            if (oblist.size() > 0) {
                                for (int i = 0; i < oblist.size(); i++) {
                                    OneToOne oc = (OneToOne) oblist.get(i);
                                    list.add(oc);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The adapter gets the whole accumulated list; if it is still empty after
                        // this page, the no-data view replaces the list.
                        if (list.size() > 0) {
                            adapter.setList(list);
                        } else {
                            showView(false);
                        }
                    } catch (JSONException e) {
                        // On a JSON error the adapter is not updated and the earlier
                        // showView(true) stays in effect.
                        e.printStackTrace();
                    }

                }
            }
        }.execute(new List[] { parameters });
    }

    /**
     * true shows the list and hides the no-data view; false does the opposite.
     */
    public void showView(boolean re) {

        if (re) {
            kc_oto.setVisibility(View.VISIBLE);
            view_nodata.setVisibility(View.GONE);
        } else {
            kc_oto.setVisibility(View.GONE);
            view_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs no extras; the screen always starts from page 1.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, OneToOneActivity.class);

        context.startActivity(intent);
    }

    /**
     * Stops both the refresh and load-more indicators and sets the refresh time text.
     */
    private void onLoad() {
        kc_oto.stopRefresh();
        kc_oto.stopLoadMore();
        kc_oto.setRefreshTime("刚刚");
    }

    @Override public void onRefresh() {

        // After a two-second delay on the handler, drops the loaded rows and restarts from page 1.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {

                // 列表在首次成功加载前尚未创建
                if (list != null) {
                    list.clear();
                }

                // 请求第一页数据
                getData(1, 10);

                onLoad();
            }
        }, 2000);
    }

    @Override public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {
            @Override public void run() {

                // Example: after page 1 of 2, currentpn becomes 2 and page 2 is requested; once
                // currentpn equals ptotal, the footer is hidden instead.
                if (currentpn < ptotal) {
                    currentpn++;
                    getData(currentpn, 10);

                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    kc_oto.DisFooterView();
                }
            }
        }, 2000);
    }
}
