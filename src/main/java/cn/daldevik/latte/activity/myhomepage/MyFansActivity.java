/*
 * Shows the signed-in user's fans as a paged list that the server returns from a search request
 * (queryType 1), with pull-to-refresh and load-more on an XListView. getData sends the request
 * through DaldevikTask. Its CorrectResult reads the page counters into currentpn and ptotal,
 * clears fansList when page 1 comes back, appends the page and hands the list to MyFansAdapter.
 * showView switches between the list and the no-data view. onRefresh and onLoadMore run getData
 * after a 2-second delay on mHandler, and onDestroy clears those pending runs. Tapping a row opens
 * OthersCenterActivity for the Fans item that the adapter stored on the row.
 */
package cn.daldevik.latte.activity.myhomepage;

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
import cn.daldevik.latte.entity.Fans;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.fans_title)
public class MyFansActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private XListView lv_fans;
    private View view_nodata;
    /**
     * Stays null until the first response with content arrives, then collects every page loaded
     * since the last page-1 reply.
     */
    private List<Fans> fansList;
    private MyFansAdapter adapter;
    /**
     * Page number from the last reply. onLoadMore raises it before asking for the next page, and
     * the next reply overwrites it with the server's value.
     */
    private int currentpn;
    /**
     * Total page count from the last reply, which sets where load-more stops.
     */
    private int ptotal;
    /**
     * Runs the delayed refresh and load-more requests on the UI thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.myfans);
        mHandler = new Handler();
        initView();
        // The listener is set after initView, so the first page request is already sent before any
        // pull gesture can start another.
        lv_fans.setXListViewListener(this);
    }

    public void initView() {
        lv_fans = (XListView) findViewById(R.id.lv_fans);
        view_nodata = findViewById(R.id.view_nodata);

        lv_fans.setPullLoadEnable(true);
        adapter = new MyFansAdapter(this);
        lv_fans.setAdapter(adapter);

        // Loads the first page of 10 with no keyword as soon as the view exists.
        getData(1, 10, "");
        lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MyFansAdapter sets this keyed tag only for rows with a non-null item, so a row
                // without one is ignored.
                Fans f = (Fans) view.getTag(R.id.tag_fans_item);
                if (f == null) return;
                OthersCenterActivity.launch(MyFansActivity.this, f.getFocusId());

            }
        });
    }

    @SuppressWarnings("unchecked")
    public void getData(int pagenum, int perpage, String keyword) {
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"queryType", "1"});
        parameters.add(new String[]{"currentPageNum", "" + pagenum});
        parameters.add(new String[]{"recordsPerPage", "" + perpage});
        // The keyword goes out only when it is non-blank. The empty string that every caller here
        // passes leaves it out.
        if (!StringUtil.isNullWithTrim(keyword)) {
            parameters.add(new String[]{"keyword", "" + keyword});
        }

        new DaldevikTask(MyFansActivity.this, "http://app.appserver.example/app/sn/focusinfo/search.do", true) {

            @Override
            public void doNOResult() {

                // Both the refresh and load-more indicators stop, whichever gesture started the
                // request.
                onLoad();
                // With no result, the list stays visible if earlier pages are loaded; otherwise
                // the no-data view shows.
                showView(fansList != null && !fansList.isEmpty());

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                onLoad();
                // A blank body switches to the no-data view even if earlier pages are already in
                // fansList.
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    showView(false);
                } else {
                    if (fansList == null) {
                        fansList = new ArrayList<Fans>();
                    }
                    showView(true);
                    JsonUtil object;
                    try {
                        object = new JsonUtil(result.getContent());
                        String currentPageNum = object.getString("currentPageNum");
                        String pageTotal = object.getString("pageTotal");
                        ptotal = Integer.parseInt(pageTotal);
                        currentpn = Integer.parseInt(currentPageNum);
                        // Page 1 replaces the list, which serves refresh; later pages append. For
                        // example, with pageTotal 3 and currentPageNum 2, the rows are appended
                        // and one more load-more is still allowed.
                        if (currentpn == 1) fansList.clear();
                        try {
                            // A failure while reading "data" is caught here, so the page counters
                            // already stored and the rows already held are kept.
                            List<Object> objlist = object.getList("data", Fans.class);
                            if (objlist.size() > 0) {
                                for (int i = 0; i < objlist.size(); i++) {
                                    Fans f = (Fans) objlist.get(i);
                                    fansList.add(f);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fansList.size() > 0) {
                            // The adapter gets the same list instance that later pages keep
                            // growing.
                            adapter.setList(fansList);
                        } else {
                            showView(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // fansList cannot be null here because it was created before parsing
                        // began.
                        if (fansList.isEmpty()) {
                            showView(false);
                        }
                    }

                }

            }
        }.execute(parameters);

    }

    //包含一种搜索操作
    @SuppressWarnings("unchecked")
    public void searchData() {
        // Asks for the first 10 records that match a fixed keyword from the user search endpoint,
        // then replaces fansList with the results.
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"currentPageNum", "1"});
        parameters.add(new String[]{"recordsPerPage", "10"});
        parameters.add(new String[]{"keyword", "dev"});

        new DaldevikTask(MyFansActivity.this, "http://app.appserver.example/app/ci/userinfo/search.do", true) {

            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                Log.d("sso", "momo:" + result.getContent());


                JsonUtil util = new JsonUtil(result.getContent());
                try {
                    List<Object> list = util.getList("data", Fans.class);
                    // A new list is built instead of clearing the old one, so the adapter is given
                    // a fresh instance.
                    fansList = new ArrayList<Fans>();
                    for (int i = 0; i < list.size(); i++) {
                        Fans o = (Fans) list.get(i);
                        fansList.add(o);
                        Log.d("sso", "size()" + fansList.size());

                    }
                    adapter.setList(fansList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(parameters);
    }

    /**
     * True shows the list and hides the no-data view; false does the reverse.
     */
    public void showView(boolean re) {

        if (re) {
            lv_fans.setVisibility(View.VISIBLE);
            view_nodata.setVisibility(View.GONE);
        } else {
            lv_fans.setVisibility(View.GONE);
            view_nodata.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Starts the screen with no extras, because the request takes its identity from the session.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MyFansActivity.class);
        context.startActivity(intent);
    }

    private void onLoad() {
        lv_fans.stopRefresh();
        lv_fans.stopLoadMore();
        // Puts a fixed label in place of a real timestamp.
        lv_fans.setRefreshTime("刚刚");
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed getData runs so none of them fire after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // After 2000 ms it reloads page 1, which clears fansList when the reply arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(1, 10, "");
            }

        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, if currentpn is 2 and ptotal is 3, page 3 is requested; if
                // currentpn is 3, the footer is hidden instead.
                if (currentpn < ptotal) {
                    currentpn++;
                    getData(currentpn, 10, "");
                } else {
                    lv_fans.DisFooterView();
                }

            }

        }, 2000);

    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls through to default.
        int id = v.getId();
        switch (id) {

            default:
                break;
        }


    }
}
