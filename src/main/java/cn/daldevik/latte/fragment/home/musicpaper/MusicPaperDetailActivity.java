/*
 * Shows one score's details: title, composer, category, like count and, for each chapter, a
 * heading with a grid of page thumbnails. onCreate reads the score id from the launching intent
 * and issues both the score load and a like-state check. The load callback parses the JSON into
 * the shared yuepu and list fields, then calls showView to build the chapter views. Tapping the
 * like area asks the server again for the like state and then adds or removes a like, adjusting
 * the shown count on success. Tapping a page opens the show screen with that chapter, the page
 * index and the full chapter list.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.MusicPaperChapters;
import cn.daldevik.latte.entity.MusicPaperFiles;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.yp_detail)
public class MusicPaperDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key written by launch and read in onCreate.
     */
    private static final String Y_ID = "y_id";
    /** 封装乐谱对象 */
    private MusicPaper yuepu = new MusicPaper();
    /**
     * Chapters filled by the load callback, then read by showView and by each grid's click
     * listener.
     */
    private List<MusicPaperChapters> list = new ArrayList<MusicPaperChapters>();
    /**
     * Scratch list collecting one chapter's files during parsing; it is handed to that chapter and
     * then replaced, so chapters never share a list.
     */
    List<MusicPaperFiles> listfile = new ArrayList<MusicPaperFiles>();
    private LinearLayout layout_like, dt_relayout;
    private ImageView iv_like;
    private TextView tv_pcount, tv_type, tv_name, tv_author;
    private MusicPaperAdapter ypadapter;
    private boolean is_Sc = false;
    protected int current_pos;
    private String yid;
    /**
     * Like count as an int, seeded in showView from praiseCount and moved by one in doZan and
     * cancleZan.
     */
    private int zanCount;
    protected String current_id;

    protected int next_view_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_detail);
        // Null when the activity was started without the extra; the check below covers that.
        yid = getIntent().getStringExtra(Y_ID);
        initView();

        // Both requests need a non-blank id; without one only the static layout and title are
        // shown.
        if (!StringUtil.isNullWithTrim(yid)) {
            getSData(yid);
            yzZan(yid, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        layout_like = (LinearLayout) findViewById(R.id.layout_like);
        layout_like.setOnClickListener(this);
        tv_pcount = (TextView) findViewById(R.id.tv_pcount);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        dt_relayout = (LinearLayout) findViewById(R.id.dt_relayout);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_author = (TextView) findViewById(R.id.tv_author);
    }

    /**
     * Loads the score by id and, once the whole response is parsed, builds the screen through
     * showView.
     */
    public void getSData(String id) {
        // 服务请求
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"id", id});
        // CorrectResult receives the response wrapper; its content is the score JSON.
        new DaldevikTask(this, "http://app.example/app/mp/musicpaper/load.do", true) {

            @Override
            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                String re = result.getContent();
                if (!StringUtil.isNullWithTrim(re)) {
                    try {
                        // Each getString below throws JSONException on a missing key; the catch
                        // then shows a retry toast and showView is not called, though fields and
                        // chapters set before the failure stay filled.
                        JSONObject object = new JSONObject(re);
                        String id = object.getString("id");
                        String composer = object.getString("composer");
                        String opernName = object.getString("opernName");
                        String opernCategory = object.getString("opernCategory");
                        String praiseCount = object.getString("praiseCount");
                        Log.d("sso", id + composer);
                        yuepu.setPraiseCount(praiseCount);
                        yuepu.setId(id);
                        yuepu.setComposer(composer);
                        yuepu.setOpernName(opernName);
                        yuepu.setOpernCategory(opernCategory);
                        JSONArray array = object.getJSONArray("musicPaperChapters");
                        Log.d("sso", "length 1:" + array.length());
                        for (int i = 0; i < array.length(); i++) {
                            MusicPaperChapters mc = new MusicPaperChapters();
                            String ids = array.getJSONObject(i).getString("id");
                            String opid = array.getJSONObject(i).getString("opernId");
                            String scoreName = array.getJSONObject(i).getString("scoreName");
                            Log.d("sso", ids + opid);
                            mc.setId(ids);
                            mc.setOpernId(opid);
                            mc.setScoreName(scoreName);
                            if (array.getJSONObject(i).getJSONArray("musicPaperFiles") instanceof JSONArray) {
                                // Every file entry must have id, opernFileName and opernFileCode,
                                // or parsing stops in the catch.
                                JSONArray array2 = array.getJSONObject(i).getJSONArray("musicPaperFiles");
                                Log.d("sso", "length 2:" + array2.length());
                                for (int j = 0; j < array2.length(); j++) {
                                    String mid = array2.getJSONObject(j).getString("id");
                                    String opernFileName = array2.getJSONObject(j).getString("opernFileName");
                                    String opernFileCode = array2.getJSONObject(j).getString("opernFileCode");
                                    Log.d("sso", mid + opernFileName);
                                    MusicPaperFiles mf = new MusicPaperFiles();
                                    mf.setId(mid);
                                    mf.setOpernFileName(opernFileName);
                                    mf.setOpernFileCode(opernFileCode);
                                    listfile.add(mf);
                                }
                            }
                            // The chapter takes the list just filled; the next line gives the
                            // following chapter a new one.
                            mc.setFiles(listfile);
                            listfile = new ArrayList<MusicPaperFiles>();
                            list.add(mc);
                        }
                        // Runs once, after every chapter has been parsed, so the views see the
                        // complete list.
                        showView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastMaster.popTextToast(MusicPaperDetailActivity.this, "加载失败,重试");
                    }
                }
                // Logs the raw content, including when it was blank and nothing was parsed.
                Log.d("sso", "YuepuDetailActivity" + re);
            }
        }.execute(parameters);
    }

    /**
     * Fills the text fields, skipping blank values so the layout defaults remain, then appends a
     * heading and a four-column grid for each chapter in list order.
     */
    public void showView() {
        if (!StringUtil.isNullWithTrim(yuepu.getOpernName())) {
            tv_name.setText(yuepu.getOpernName());
            getTopNavigation().setTitle(yuepu.getOpernName());
        }
        if (!StringUtil.isNullWithTrim(yuepu.getComposer())) {
            tv_author.setText(yuepu.getComposer());
        }
        if (!StringUtil.isNullWithTrim(yuepu.getOpernCategory())) {
            tv_type.setText(yuepu.getOpernCategory());
        }
        if (!StringUtil.isNullWithTrim(yuepu.getPraiseCount())) {
            tv_pcount.setText(yuepu.getPraiseCount());
            // A non-numeric praise count throws NumberFormatException here; nothing in this method
            // catches it.
            zanCount = Integer.parseInt(yuepu.getPraiseCount());
        }
        // One params object shared by every heading and grid, centering each horizontally in
        // dt_relayout.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        ArrayList<HashMap<String, Object>> lstImageItem;
        for (int i = 0; i < list.size(); i++) {
            TextView tv = new TextView(this);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setTextSize(16);
            Log.d("sso", list.get(i).getScoreName());
            tv.setText(list.get(i).getScoreName());
            dt_relayout.addView(tv, lp1);
            MyGridView gv = new MyGridView(this, null);
            gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            gv.setColumnWidth(20);
            // The grid id is the chapter index, starting at 0: the third chapter's grid gets id 2,
            // and the listener reads it back through parent.getId() to pick list.get(2).
            gv.setId(i);
            gv.setGravity(Gravity.CENTER);
            gv.setNumColumns(4);
            gv.setHorizontalSpacing(10);
            gv.setVerticalSpacing(10);
            lstImageItem = new ArrayList<HashMap<String, Object>>();
            Log.d("sso", "aa" + list.get(i).getFiles().size());
            for (int j = 0; j < list.get(i).getFiles().size(); j++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", R.drawable.ic_up_qupu);
                map.put("ItemText", "NO." + String.valueOf(j));
                lstImageItem.add(map);
                // Set once per file, each replacing the last with an equal listener; a chapter
                // with no files gets neither cells nor a listener.
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 每个网格的 id 即章节在 list 中的位置
                        MusicPaperShowActivity.luanch(MusicPaperDetailActivity.this, list.get(parent.getId()), position + "", list);
                    }
                });
            }
            // A new adapter for each chapter; the ypadapter field ends up holding only the last
            // chapter's.
            ypadapter = new MusicPaperAdapter(this);
            ypadapter.setList(list.get(i).getFiles());
            gv.setAdapter(ypadapter);
            dt_relayout.addView(gv, lp1);
        }
    }

    // 检查是否已经点过赞
    public void yzZan(final String id, final boolean isFirst) {
        // 服务请求
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"opernId", id});
        // With isFirst true, only sets the like icon from the server's answer. With false it
        // toggles: "Y" (already liked) leads to cancleZan and any other non-blank result to doZan.
        // Blank content or a blank result changes nothing.
        new DaldevikTask(this, "http://app.example/app/mp/musicpaper/validate.do", true) {
            @Override
            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (!StringUtil.isNullWithTrim(result.getContent())) {
                    JsonUtil util = new JsonUtil(result.getContent());
                    String re;
                    try {
                        re = util.getString("result");
                        Log.d("test", re);
                        if (!StringUtil.isNullWithTrim(re)) {
                            if ("Y".equals(re)) {
                                if (!isFirst) {
                                    cancleZan(id);
                                } else {
                                    iv_like.setImageResource(R.drawable.like_focused);
                                }
                            } else {
                                if (!isFirst) {
                                    doZan(id);
                                } else {
                                    iv_like.setImageResource(R.drawable.like_normal);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.execute(parameters);
    }

    // 点赞操作
    public void doZan(String id) {
        // 服务请求
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[]{"id", id});
        // On "Y" shows the liked icon and raises zanCount by one, e.g. 12 becomes 13 on screen;
        // another non-blank result shows a retry toast, and a blank one does nothing.
        new DaldevikTask(this, "http://app.example/app/mp/musicpaperpraise/add.do", true) {
            @Override
            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (!StringUtil.isNullWithTrim(result.getContent())) {
                    JsonUtil util = new JsonUtil(result.getContent());
                    String re;
                    try {
                        re = util.getString("result");
                        Log.d("test", "do" + re);
                        if (!StringUtil.isNullWithTrim(re)) {
                            if ("Y".equals(re)) {
                                iv_like.setImageResource(R.drawable.like_focused);
                                zanCount += 1;
                                tv_pcount.setText(zanCount + "");
                            } else {
                                ToastMaster.popTextToast(MusicPaperDetailActivity.this, "操作失败,重试");
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.execute(parameters);
    }

    // 取消点赞操作
    public void cancleZan(String id) {
        // 服务请求
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[]{"id", id});
        // Mirror of doZan: on "Y" shows the plain icon and lowers zanCount by one, e.g. 13 back to
        // 12; other non-blank results show a retry toast.
        new DaldevikTask(this, "http://app.example/app/mp/musicpaperpraise/remove.do", true) {
            @Override
            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (!StringUtil.isNullWithTrim(result.getContent())) {
                    JsonUtil util = new JsonUtil(result.getContent());
                    String re;
                    try {
                        re = util.getString("result");
                        Log.d("test", "do" + re);
                        if (!StringUtil.isNullWithTrim(re)) {
                            if ("Y".equals(re)) {
                                iv_like.setImageResource(R.drawable.like_normal);
                                zanCount -= 1;
                                tv_pcount.setText(zanCount + "");
                            } else {
                                ToastMaster.popTextToast(MusicPaperDetailActivity.this, "操作失败,重试");
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.execute(parameters);
    }

    /**
     * Entry point for other screens; the given id becomes the Y_ID extra read in onCreate.
     */
    public static void launch(Context context, String id) {
        Intent intent = new Intent(context, MusicPaperDetailActivity.class);
        intent.putExtra(Y_ID, id);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only layout_like registers this listener, so other ids fall to default.
        switch (v.getId()) {
            case R.id.layout_like:
                if (!StringUtil.isNullWithTrim(yid)) {
                    // isFirst false makes the state check end in a like or unlike, based on the
                    // server rather than the local icon.
                    yzZan(yid, false);
                }
                break;

            default:
                break;
        }
    }

}
