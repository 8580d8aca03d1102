/*
 * Shows the details of one live course and lets the user follow or unfollow its lecturer. initView
 * reads the course passed in the fragment arguments under TO_OPENCL, fills the title, lecturer
 * name and description, and starts two requests: getData for the lecturer's avatar and fan count,
 * and doYzGuanZhu for the follow status that sets the button. Tapping the follow area calls
 * IsGuanZhu, which asks the server for the current status again and passes control to DoGuanZhu,
 * DoCancalGuanZhu or DoXhGuanZhu. Each of these updates the button and may call getData again to
 * refresh the fan count. All callbacks share the view fields and op, so initView must bind them
 * before any request starts.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课程详情
 *
 */
public class PlayDetailFragment extends Fragment implements View.OnClickListener{
    /**
     * tv_gz is the follow button's label and is changed by the status callbacks; the other three
     * text fields are filled once from op, and tv_fans is filled by getData.
     */
    @SuppressWarnings("unused")
	private TextView tv_gz, tv_title, tv_name, tv_fans, tv_jj;
    private RemoteImageView iv_himg;
    private LinearLayout layout_gz;
    private ImageView iv_like;

    // 传值用到的
    private int sum_fans;
    /**
     * Course read from the arguments in initView. It stays null if the argument is absent; onClick
     * checks for that before using it, and the follow callbacks read its lecturer id to refresh
     * the fan count.
     */
    private OpenCl op;
    /**
     * Argument key under which the caller must put a Serializable OpenCl before the fragment's
     * view is created.
     */
    public final static String TO_OPENCL = "TO_OPENCL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.opencl_play_detail, container, false);
        // Binding happens here so every view field is set before initView starts a request whose
        // callback writes to it.
        initView(view);
        return view;
    }

    /**
     * Each text view is overwritten only when the matching course value is non-blank, so a blank
     * value leaves the layout's default text in place.
     */
    public void initView(View v) {
        tv_gz = (TextView) v.findViewById(R.id.tv_gz);
        iv_like = (ImageView) v.findViewById(R.id.iv_like);

        layout_gz = (LinearLayout) v.findViewById(R.id.layout_gz);
        layout_gz.setOnClickListener(this);

        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_fans = (TextView) v.findViewById(R.id.tv_fans);
        tv_jj = (TextView) v.findViewById(R.id.tv_jj);
        iv_himg = (RemoteImageView) v.findViewById(R.id.iv_himg);
        // 获取传值红用到的、
        Bundle bd = getArguments();
        // Without the key, nothing is filled and no request is sent, so the screen keeps its
        // layout defaults and the follow button does nothing when tapped.
        if (bd.containsKey(TO_OPENCL)) {
            op = (OpenCl) bd.getSerializable(TO_OPENCL);
            if (op != null) {
                // 讲师名称
                if (!StringUtil.isNullWithTrim(op.getLecturerName()))
                	tv_name.setText(op.getLecturerName());

                if (!StringUtil.isNullWithTrim(op.getCourseName()))
                	tv_title.setText(op.getCourseName());
                // 讲师简介
                if (!StringUtil.isNullWithTrim(op.getDescription()))
                	tv_jj.setText(op.getDescription());
                // 讲师id
                // The lecturer info and follow-status requests go out only for a non-blank
                // lecturer id.
                if (!StringUtil.isNullWithTrim(op.getLecturerId())) {
                    // Both requests run on their own, so their replies can arrive in either order;
                    // each one writes only its own views.
                    getData(op.getLecturerId());
                    doYzGuanZhu(op.getLecturerId());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The only view registered with this listener is layout_gz; the default branch ignores any
     * other id.
     */
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.layout_gz:
            if (op != null && !StringUtil.isNullWithTrim(op.getLecturerId())) {
                // The click does not toggle the status locally. It first asks the server for the
                // current status, so the action taken matches the server's state even if the
                // displayed label is stale.
                IsGuanZhu(op.getLecturerId());
            }
            break;
        default:
            break;
        }
    }

    // 用户详情
    public void getData(String id) {
        // Every request in this class sends one name/value pair, "id" set to the lecturer id.
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });
        new DaldevikTask(getActivity(),
                "http://app.courses.example/app/ci/userinfo/load.do", true) {
            private UserInfo info;

            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                String re = result.getContent();
                // An empty reply returns early and leaves the avatar and fan count as they were.
                if (StringUtil.isNullWithTrim(re)) {
                    return;
                }

                JsonUtil jsonUtil;
                try {
                    jsonUtil = new JsonUtil(result.getContent());
                    info = (UserInfo) jsonUtil.getObject(jsonUtil.getJsonObject(), null, UserInfo.class);
                    // The avatar URL is the fixed logo path with the returned icon field appended.
                    String himg = "http://dss.courses.example/logo/"
                            + info.getIcon();
                    ImageLoader.getInstance().displayImage(himg, iv_himg,
                            ImageLoaderSetting.optionsRound);

                    tv_fans.setText("粉丝:" + info.getFansNumber());

                } catch (Exception e) {
                    // Parse or display failures are only printed, so the previous avatar and fan
                    // count stay on screen.
                    e.printStackTrace();
                }
                
            }
        }.execute(parameters);
    }

    // 判断是否关注
    public void doYzGuanZhu(String id) {
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });
        // Used only to show the status when the screen opens; it never changes the follow state on
        // the server.
        new DaldevikTask(getActivity(), "https://app.courses.example/app/sn/focusinfo/judgestatus.do", true) {
            @Override
            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    return;
                }
                // 0:未关注 1:已关注 2:被关注 3:互相关注
                JsonUtil jsonUtil = new JsonUtil(result.getContent());
                try {
                    // 判断关注状态
                    String re = jsonUtil.getString("result");
                    // A blank status changes nothing. A non-blank value outside 0 to 3 leaves the
                    // button unchanged but still triggers the fan refresh below, so at start-up
                    // getData runs a second time after the status arrives.
                    if (!StringUtil.isNullWithTrim(re)) {
                        // Statuses 0 and 2 both show the plain follow label because the user does
                        // not yet follow the lecturer. Status 1 shows the followed label. Status 3
                        // shows the mutual label with the btn_pl background instead of the
                        // gz_btn_selector background. The like icon is hidden in every case.
                        if ("0".equals(re)) {
                            tv_gz.setText("关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));

                        } else if ("1".equals(re)) {
                            tv_gz.setText("已关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));

                        } else if ("2".equals(re)) {
                            tv_gz.setText("关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.gz_btn_selector));

                        } else if ("3".equals(re)) {
                            tv_gz.setText("互相关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pl));

                        }
                        // 重新更新粉丝
                        getData(op.getLecturerId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(parameters);
    }

    // 判断是否关注
    public void IsGuanZhu(final String id) {
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });
        // This uses the same status endpoint as doYzGuanZhu, but the reply here chooses a server
        // action instead of updating the display.
        new DaldevikTask(getActivity(), "https://app.courses.example/app/sn/focusinfo/judgestatus.do", true) {
            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    return;
                }
                // 0:未关注 1:已关注 2:被关注 3:互相关注
                JsonUtil jsonUtil = new JsonUtil(result.getContent());
                try {
                    // 判断关注状态
                    String re = jsonUtil.getString("result");
                    if (!StringUtil.isNullWithTrim(re)) {
                        // The three checks test the same value, so at most one action runs: 0
                        // calls the follow request, 1 or 3 calls the unfollow request, and 2 calls
                        // DoXhGuanZhu. Any other value does nothing.
                        if ("0".equals(re)) {
                            DoGuanZhu(id);
                        }
                        if ("1".equals(re) || "3".equals(re)) {
                            DoCancalGuanZhu(id);
                        }
                        if ("2".equals(re)) {
                            DoXhGuanZhu(id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(parameters);
    }

    // 关注
    public void DoGuanZhu(String id) {
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });
        // Follow request; a result of "1" means success and switches the button to the followed
        // label.
        new DaldevikTask(getActivity(),
                "https://app.courses.example/app/sn/focusinfo/add.do", true) {
            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    return;
                }
                JsonUtil jsonUtil = new JsonUtil(result.getContent());
                try {
                    // The fan refresh after this block runs whenever the result can be read, even
                    // if it is blank or not "1", because the refresh sits outside the non-blank
                    // check.
                    String re = jsonUtil.getString("result");
                    if (!StringUtil.isNullWithTrim(re)) {
                        if ("1".equals(re)) {
                            tv_gz.setText("已关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.gz_btn_selector));
                        }
                    }
                    // 重新更新粉丝
                    getData(op.getLecturerId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(parameters);
    }

    // 关注
    public void DoXhGuanZhu(String id) {
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });
        // This calls the same add endpoint as DoGuanZhu. It is used only when the lecturer already
        // follows the user (status 2), so success shows the mutual label with the btn_pl
        // background. Unlike DoGuanZhu, it refreshes the fan count only when the result is
        // non-blank.
        new DaldevikTask(getActivity(),
                "https://app.courses.example/app/sn/focusinfo/add.do", true) {
            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    return;
                }
                JsonUtil jsonUtil = new JsonUtil(result.getContent());
                try {
                    String re = jsonUtil.getString("result");
                    if (!StringUtil.isNullWithTrim(re)) {
                        if ("1".equals(re)) {
                            tv_gz.setText("互相关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.btn_pl));
                        }
                        // 重新更新粉丝
                        getData(op.getLecturerId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(parameters);
    }

    // 取消关注
    public void DoCancalGuanZhu(String id) {
        List<String[]> parameters = new ArrayList<String[]>(1);
        parameters.add(new String[] { "id", id });
        // Unfollow request; a result of "1" resets the button to the plain follow label. As in
        // DoGuanZhu, the fan count refreshes even when the result is blank or not "1".
        new DaldevikTask(getActivity(),
                "https://app.courses.example/app/sn/focusinfo/remove.do", true) {
            @Override
            public void doNOResult() {

            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    return;
                }
                // 注：返回是1，则代表成功
                JsonUtil jsonUtil = new JsonUtil(result.getContent());
                try {
                    String re = jsonUtil.getString("result");
                    if (!StringUtil.isNullWithTrim(re)) {
                        if ("1".equals(re)) {
                            tv_gz.setText("关注");
                            iv_like.setVisibility(View.GONE);
                            layout_gz.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.gz_btn_selector));
                        }
                    }
                    // 重新更新粉丝
                    getData(op.getLecturerId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(parameters);
    }


}
