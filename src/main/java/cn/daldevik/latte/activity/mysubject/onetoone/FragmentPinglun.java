/*
 * Lists the comments on a one-to-one course page by page, and lets the user pick a five-star grade
 * and submit a new comment. initView reads the OneToOne from the arguments and, when it has an id,
 * starts two requests. getData loads page 1 of ten comments into the shared list, and getDataYz
 * asks the server whether a comment may be submitted and sets isPj. Star clicks in onClick store
 * grade, and the submit button sends the id, the trimmed text and the grade through doPingLun,
 * which reloads page 1 on success. Pull-to-refresh and load-more arrive as XListView callbacks,
 * are delayed two seconds on mHandler, and rely on ptotal and currentpn from the last page
 * response.
 */
package cn.daldevik.latte.activity.mysubject.onetoone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.KcPlAdapter;
import cn.daldevik.latte.entity.CourseCommentDetails;
import cn.daldevik.latte.entity.Discuss;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPinglun extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

  private XListView lv_pl;
  private KcPlAdapter adapter;
  private OneToOne oto;
  private TextView tv_count;
  private EditText et_pl;
  private Handler mHandler;
  private Button btn_pj;
  private LinearLayout layout_grade;
  private ImageView iv_one,iv_two,iv_three,iv_four,iv_five;
  /**
   * Grade chosen by the last star click, from "2" to "10" in steps of two. It stays null until a
   * star is tapped and is sent exactly as stored.
   */
  private String grade;
  /**
   * Reply list for the comment currently being parsed. It is replaced with a new list for each
   * comment, so no two comments share one list.
   */
  private List<CourseCommentDetails> detaillist = new ArrayList<CourseCommentDetails>();
  /**
   * Comments gathered across all loaded pages. It is recreated when page 1 arrives and appended to
   * for later pages.
   */
  private List<Discuss> list;
  private Discuss pl;
  /**
   * Page count and page number taken from the last search response. onLoadMore compares them to
   * decide whether another page exists.
   */
  private int ptotal,currentpn;
  /**
   * Gate for the submit button. It becomes true only when the validate response carries a
   * non-blank result other than "Y".
   */
  private boolean isPj = false;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.record_pinglun, container, false);
    initView(view);
    // The handler is created in onCreateView, which runs on the UI thread, so the delayed
    // runnables posted in onRefresh and onLoadMore also run on that thread.
    mHandler = new Handler();
    // Must come after initView, because lv_pl is only looked up there.
    lv_pl.setXListViewListener(this);
    return view;
  }

  public void initView(View v) {
    Bundle bd = getArguments();
    if(bd.containsKey(FragmentDetail.TO_DETAIL)){
        oto = (OneToOne) bd.getSerializable(FragmentDetail.TO_DETAIL);
        // Requests the first page of ten comments and the submission check. Both are skipped when
        // the id is null or blank, which leaves the list empty and isPj false.
        if(oto != null && !StringUtil.isNullWithTrim(oto.getId())){
          getData(oto.getId(), 1, 10);
          getDataYz(oto.getId());
        }
    }
    tv_count = (TextView) v.findViewById(R.id.tv_count);
    btn_pj = (Button) v.findViewById(R.id.btn_pj);
    btn_pj.setOnClickListener(this);
    layout_grade = (LinearLayout) v.findViewById(R.id.layout_grade);
    iv_one = (ImageView) v.findViewById(R.id.iv_one);
    iv_two = (ImageView) v.findViewById(R.id.iv_two);
    iv_three = (ImageView) v.findViewById(R.id.iv_three);
    iv_four = (ImageView) v.findViewById(R.id.iv_four);
    iv_five = (ImageView) v.findViewById(R.id.iv_five);
    iv_one.setOnClickListener(this);
    iv_two.setOnClickListener(this);
    iv_three.setOnClickListener(this);
    iv_four.setOnClickListener(this);
    iv_five.setOnClickListener(this);
    lv_pl = (XListView) v.findViewById(R.id.lv_pl);
    et_pl = (EditText) v.findViewById(R.id.et_pl);
    // Alpha 44 out of 255 leaves the input background mostly transparent.
    et_pl.getBackground().setAlpha(44);
    lv_pl.setPullLoadEnable(true);
    adapter = new KcPlAdapter(getActivity());
    lv_pl.setAdapter(adapter);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  //分页加载课程评论
  public void getData(final String id, final int currentPageNum, int recordsPerPage) {

    // Sends the course id, category "O", the page size and the page number. Page numbers start at
    // 1.
    final List<String[]> parameters = new ArrayList<String[]>(6);
    parameters.add(new String[] { "courseId", id });
    parameters.add(new String[] { "courseCategory", "O" });
    parameters.add(new String[] { "recordsPerPage", recordsPerPage + "" });
    parameters.add(new String[] { "currentPageNum", currentPageNum + "" });
    new DaldevikTask(getActivity(), "http://app.example/app/sn/coursecomment/search.do", true) {

      @Override public void doNOResult() {

      }

      @Override public void CorrectResult(Object obj) {

        HttpResponseWrapper result = (HttpResponseWrapper) obj;
        if (StringUtil.isNullWithTrim(result.getContent())) {
          return;
        }
        // Page 1 starts a fresh list, so a refresh or the reload after a submit does not duplicate
        // comments. Later pages are appended to the existing list.
        if (currentPageNum == 1 || list == null) {
          list = new ArrayList<Discuss>();
        }
        Log.d("sso", "momo:" + result.getContent());

        try {
          JsonUtil util = new JsonUtil(result.getContent());

          // This local shadows the parameter. From here on, currentPageNum means the page number
          // string the server reports.
          String currentPageNum = util.getString("currentPageNum");
          String pageTotal = util.getString("pageTotal");

          // parseInt throws NumberFormatException when either field is absent or not numeric, and
          // neither JSONException handler catches that.
          ptotal = Integer.parseInt(pageTotal);
          currentpn = Integer.parseInt(currentPageNum);

          try {
            JSONObject object = new JSONObject(result.getContent());
            JSONArray array = object.getJSONArray("data");
            Log.d("sso", "length 1:" + array.length());
            for (int i = 0; i < array.length(); i++) {
              pl = new Discuss();
              detaillist = new ArrayList<CourseCommentDetails>();
              String ids = array.getJSONObject(i).getString("id");
              String courseId = array.getJSONObject(i).getString("courseId");
              String content = array.getJSONObject(i).getString("content");
              String commentator = array.getJSONObject(i).getString("commentator");
              String commentatorIcon = array.getJSONObject(i).getString("commentatorIcon");
              String createdDate = array.getJSONObject(i).getString("createdDate");
              pl.setId(ids);
              pl.setCourseId(courseId);
              pl.setContent(content);
              pl.setCommentator(commentator);
              pl.setCommentatorIcon(commentatorIcon);
              pl.setCreatedDate(createdDate);

              // getJSONArray throws instead of returning null when the key is missing or holds no
              // array. In that case the inner catch ends the loop, and only the comments parsed
              // before it are kept.
              if (array.getJSONObject(i).getJSONArray("courseCommentDetails") instanceof JSONArray) {
                JSONArray array2 = array.getJSONObject(i).getJSONArray("courseCommentDetails");
                if(array2.length()>0){
                  for (int j = 0; j < array2.length(); j++) {
                    String did = array2.getJSONObject(j).getString("id");
                    String content2 = array2.getJSONObject(j).getString("content");
                    String commentator2 = array2.getJSONObject(j).getString("commentator");
                    CourseCommentDetails co = new CourseCommentDetails();
                    co.setId(did);
                    co.setContent(content2);
                    co.setCommentator(commentator2);
                    detaillist.add(co);
                  }
                }
              }
              // A comment with an empty reply array still receives an empty list, never null.
              pl.setCourseCommentDetails(detaillist);
              list.add(pl);
            }
            // The count covers every comment loaded so far, across pages. For example, after pages
            // 1 and 2 with ten comments each, it shows 20.
            if(list.size()>0){
              tv_count.setText("共有" + list.size() + "条评论");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Runs even if the inner parse stopped early, so comments read before the failure still
          // reach the adapter.
          if (list.size() > 0) {
            adapter.setList(list);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }.execute(parameters);
  }

  //验证是否评论过

  public void getDataYz(String id) {

    // Sends only the course id and category "O". The reply decides whether the submit button is
    // active.
    final List<String[]> parameters = new ArrayList<String[]>(2);
    parameters.add(new String[] { "courseId", id });
    parameters.add(new String[] { "courseCategory", "O" });
    new DaldevikTask(getActivity(), "http://app.example/app/sn/coursecomment/validate.do", true) {

      @Override
      public void doNOResult() {

      }

      @Override
      public void CorrectResult(Object obj) {
        HttpResponseWrapper result = (HttpResponseWrapper) obj;
        if (StringUtil.isNullWithTrim(result.getContent())) {
          return;
        }
        Log.d("sso", "momo:" + result.getContent());
        try {
          JsonUtil util = new JsonUtil(result.getContent());
          String re = util.getString("result");
          String ob = util.getString("object");
          // A blank result leaves isPj unchanged. "Y" clears isPj and, when object is non-blank,
          // lights stars for that average through showPf. Any other non-blank result sets isPj so
          // that submitting is allowed.
          if(!StringUtil.isNullWithTrim(re)){
            if("Y".equals(re)){
              isPj = false;
              if(!StringUtil.isNullWithTrim(ob)){
                // showPf parses ob with Float.parseFloat, which throws NumberFormatException for
                // text that is not a number.
                showPf(ob);
              }
              layout_grade.setEnabled(true);
            }else{
              isPj = true;
              layout_grade.setEnabled(true);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }.execute(parameters);

  }
  /**
   * Lights the first N stars for an average on a 0–10 scale, at two points per star. For example,
   * 5.5 falls in (4, 6] and lights three stars. A value of 0 or less, or above 10, changes
   * nothing, and stars that are already lit are not reset here.
   */
  public void showPf(String pf){
    float avg = Float.parseFloat(pf);
    if(avg > 0 && avg <= 2){
      iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
    }else if(avg > 2 && avg <= 4){
      iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
    }else if(avg > 4 && avg <= 6){
      iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
    }else if(avg > 6 && avg <= 8){
      iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
    }else if(avg > 8 && avg <= 10){
      iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
      iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
    }
  }

  //提交评论
  public void doPingLun(String id,String content,String grade) {

    // Sends the course id, category "O", the trimmed comment text and the selected grade.
    final List<String[]> parameters = new ArrayList<String[]>(4);
    parameters.add(new String[] { "courseId", id });
    parameters.add(new String[] { "courseCategory", "O" });
    parameters.add(new String[] { "content", content });
    parameters.add(new String[] { "grade", grade });
    new DaldevikTask(getActivity(), "http://app.example/app/sn/coursecomment/add.do", true) {

      @Override public void doNOResult() {

      }

      @Override public void CorrectResult(Object obj) {

        HttpResponseWrapper result = (HttpResponseWrapper) obj;
        if (StringUtil.isNullWithTrim(result.getContent())) {
          return;
        }
        Log.d("sso", "momo:" + result.getContent());
        try {
          JsonUtil util = new JsonUtil(result.getContent());
          String re = util.getString("result");

          if(!StringUtil.isNullWithTrim(re)){
            // "1" means the comment was saved: isPj is cleared so the button cannot send again,
            // the grading row is hidden, and page 1 is reloaded. "0" shows a failure toast, and
            // any other value does nothing.
            if("1".equals(re)){
              //评论成功
              ToastMaster.popTextToast(FragmentPinglun.this.getActivity(),"评论成功。");
              isPj = false;
              //评分成功后，分值区域隐藏，不可点击
              layout_grade.setVisibility(View.GONE);
              //评分后，刷新课程讨论
              getData(oto.getId(),1,10);
              // getData returns before its response arrives, so this call only redraws the current
              // list. The reloaded page reaches the adapter later through setList.
              adapter.notifyDataSetChanged();
              et_pl.setText("");
            }else if("0".equals(re)){
              //评论失败
              ToastMaster.popTextToast(FragmentPinglun.this.getActivity(),"评论失败。");
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }.execute(parameters);
  }

  /**
   * Stops both the refresh and the load-more indicators and sets the list's refresh-time label.
   */
  private void onLoad() {
    lv_pl.stopRefresh();
    lv_pl.stopLoadMore();
    lv_pl.setRefreshTime("刚刚");
  }

  @Override public void onRefresh() {
    // After a two-second delay, clears the list and requests page 1. onLoad stops the indicator as
    // soon as the request starts, not when the response arrives.
    mHandler.postDelayed(new Runnable() {

      @Override public void run() {
        if (list != null) {
          list.clear();
        }
        // Relies on oto having been set in initView from the arguments.
        getData(oto.getId(), 1, 10);
        onLoad();
      }
    }, 2000);
  }

  @Override public void onLoadMore() {

    mHandler.postDelayed(new Runnable() {

      @Override public void run() {
        // Example: with ptotal 3 and currentpn 1, page 2 is requested and appended. Once currentpn
        // reaches 3, the footer is removed instead. Each arriving page also overwrites currentpn
        // with the server's value.
        if (currentpn < ptotal) {
          currentpn++;
          getData(oto.getId(), currentpn, 10);
          adapter.notifyDataSetChanged();
          onLoad();
        } else {
          lv_pl.DisFooterView();
        }
      }
    }, 2000);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Each star sets grade to twice its position (star 1 gives "2", star 5 gives "10"), lights
      // that many stars and resets the rest. This matches the two-points-per-star scale in showPf.
      case R.id.iv_one:
        grade = "2";
        iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
      break;

      case R.id.iv_two:
        grade = "4";
        iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        break;

      case R.id.iv_three:
        grade = "6";
        iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        break;

      case R.id.iv_four:
        grade = "8";
        iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
        break;

      case R.id.iv_five:
        grade = "10";
        iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
        break;

      case R.id.btn_pj:
        // Submits only when the check allowed it, the course id is known and the trimmed text is
        // not empty. grade is sent as it stands, and is still null if no star was tapped.
        if (isPj && oto != null && !StringUtil.isNullWithTrim(oto.getId())
            && !StringUtil.isNullWithTrim(et_pl.getText().toString().trim())) {
          doPingLun(oto.getId(),et_pl.getText().toString().trim(),grade); //id,content,评分等级
        }
        break;
    }
  }
}
