/*
 * Runs a search screen for music papers: an edit box drives one button that toggles between search
 * and cancel, and a paged pull-to-refresh list shows the matches. Pressing the button while it
 * reads search hides the keyboard, clears the shared list and asks the server for page 1 through
 * getData. Each response stores its page counters in currentpn and ptotal, appends that page's
 * items to list and hands the whole list to MusicscoreAdapter. Refresh and load-more run on
 * mHandler two seconds after the gesture and reuse key_word. showView swaps the list with the
 * no-data view.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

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

@NavigationConfig(isShow = false, titleId = R.string.yp_title)
public class MusicPaperTopSearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Intent extra key written by launch and read in onCreate for the starting search text.
     */
    private static final String KEY_WORD = "key_word";

    private EditText et_search; // 输入框
    private Button btn_search;// 搜索

    private XListView lv_search;  // 搜索列表
    private View view_nodata;// 无数据

    private MusicscoreAdapter adapter;
    private List<Musicscore> list;

    /**
     * Keyword of the last search; it starts as the launch extra and is replaced on each button
     * search, so refresh and load-more repeat that query.
     */
    private String key_word; // 搜索关键字

    /**
     * Page number from the last parsed response; onLoadMore advances it while it is below ptotal.
     */
    private int currentpn;//当前页
    /**
     * Total pages from the last parsed response; it stays 0 until a response is parsed, so
     * load-more only hides the footer before then.
     */
    private int ptotal;//总页数

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quepu_top_search);

        // The same fade pair is used on entry and on every exit path.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        key_word = getIntent().getStringExtra(KEY_WORD);

        mHandler = new Handler();

        list = new ArrayList<Musicscore>();

        // initView must run first so et_search exists; setting the text then fires the watcher,
        // which gives the button its search text, but no request is sent until the button is
        // pressed.
        initView();

        if (!StringUtil.isNullWithTrim(key_word)) {
            et_search.setText(key_word);
        }
    }

    public void initView() {
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        view_nodata = findViewById(R.id.view_nodata);

        adapter = new MusicscoreAdapter(MusicPaperTopSearchActivity.this);
        lv_search = (XListView) findViewById(R.id.lv_search);
        // Hidden until a response arrives and showView reveals it.
        lv_search.setVisibility(View.GONE);
        lv_search.setPullLoadEnable(true);
        lv_search.setAdapter(adapter);
        lv_search.setXListViewListener(this);

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi") @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's record comes from the tag_myup_yuepu_item tag that MusicscoreAdapter
                // sets; a missing record or blank id opens nothing.
                Musicscore mc = (Musicscore) view.getTag(R.id.tag_myup_yuepu_item);
                if (mc != null && !StringUtil.isNullWithTrim(mc.getId())) {
                    MusicPaperDetailActivity.launch(MusicPaperTopSearchActivity.this, mc.getId());
                }

            }
        });

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button text is its mode: any text in the box means search, an empty box
                // means cancel, and onClick reads the text back to decide.
                if (s.length() != 0) {
                    btn_search.setText("搜索");
                } else {

                    btn_search.setText("取消");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back on key down closes the screen with the fade pair and consumes the event, so the
        // default back handling does not also run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_search:

                // After a search the button reads cancel, so a second press closes the screen
                // unless the user edits the box first.
                if (btn_search.getText().equals("取消")) {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {

                    btn_search.setText("取消");
                    //隐藏软键盘
                    hideSoftInput();

                    key_word = et_search.getText().toString();

                    // Clearing first makes page 1 replace the earlier results instead of being
                    // appended after them.
                    list.clear();

                    getData(1, 10, key_word);
                }

                break;
            default:
                break;
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the window of the view that currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    //获取数据
    public void getData(int pagenum, int perpage, String keyword) {

        // Pairs of name and value; the category is sent empty, and paging numbers go as decimal
        // strings, e.g. page 2 of size 10 sends "2" and "10".
        List<String[]> parameters = new ArrayList<String[]>(3);
        parameters.add(new String[] { "keyword", keyword });
        parameters.add(new String[] { "opernCategory", "" });
        parameters.add(new String[] { "currentPageNum", pagenum + "" });
        parameters.add(new String[] { "recordsPerPage", perpage + "" });

        new DaldevikTask(this, "http://app.musicapp.example/app/mp/musicpaper/search.do", true) {
            @Override public void doNOResult() {
                // With no result, the list stays visible only if earlier pages are still in it.
                showView(!list.isEmpty());
            }

            @Override public void CorrectResult(Object response) {
                HttpResponseWrapper result = (HttpResponseWrapper) response;
                // A blank body counts as no matches.
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    showView(false);
                } else {
                    showView(true);

                    if (list == null) {
                        list = new ArrayList<Musicscore>();
                    }

                    try {
                        JsonUtil json = new JsonUtil(result.getContent());
                        String currentPageNum = json.getString("currentPageNum");
                        String pageTotal = json.getString("pageTotal");

                        // The counters are set before the items are read, so a failure in the data
                        // list still keeps this response's paging state.
                        ptotal = Integer.parseInt(pageTotal);
                        currentpn = Integer.parseInt(currentPageNum);
                        try {
                            // This page's items are appended to the shared list; a failure here is
                            // only logged, and the page adds nothing.
                            List<Object> objlist = json.getList("data", Musicscore.class);

                            if (objlist.size() > 0) {
                                for (int i = 0; i < objlist.size(); i++) {
                                    Musicscore mc = (Musicscore) objlist.get(i);
                                    list.add(mc);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter always gets the whole accumulated list, so pages build on one
                    // another.
                    adapter.setList(list);

                    // If the list is still empty after parsing, the earlier showView(true) is
                    // reversed.
                    if (list.size() <= 0) {
                        showView(false);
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
            lv_search.setVisibility(View.VISIBLE);
            view_nodata.setVisibility(View.GONE);
        } else {
            lv_search.setVisibility(View.GONE);
            view_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keyword travels as the KEY_WORD extra and only fills the box.
     */
    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, MusicPaperTopSearchActivity.class);
        intent.putExtra(KEY_WORD, keyword);
        context.startActivity(intent);
    }

    /**
     * Stops both the refresh and load-more indicators and sets the refresh time text.
     */
    private void onLoad() {
        lv_search.stopRefresh();
        lv_search.stopLoadMore();
        lv_search.setRefreshTime("刚刚");
    }

    @Override public void onRefresh() {

        // After a two-second delay on the handler, restarts from page 1 with the last keyword.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {

                list.clear();
                // 请求第一页数据
                getData(1, 10, key_word);

                onLoad();
            }
        }, 2000);
    }

    @Override public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {
            @Override public void run() {

                // Example: after page 2 of 3, currentpn becomes 3 and page 3 is requested; after
                // page 3 of 3 the footer is hidden instead.
                if (currentpn < ptotal) {
                    currentpn++;
                    getData(currentpn, 10, key_word);
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    lv_search.DisFooterView();
                }
            }
        }, 2000);
    }
}
