/*
 * Binds Fans items to list rows that show a name, a bio, an avatar and a follow toggle. Tapping
 * the toggle sends an add or remove request, chosen by the label text, with the cookies shared in
 * MyCookieStore. A reply of "1" leads to doYzGuanZhu, which asks for the current relation status.
 * doYzGuanZhu writes the new status into every matching item in mList and updates the tapped row's
 * views if they still belong to that fan. All three network methods send nothing when the cookie
 * store is null. The fields type, current_index and viewHold are shared across calls and
 * callbacks.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.Fans;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.RemoteImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyFansAdapter extends ListAdapter<Fans> {

    /**
     * Holds the last status string from the status query, compared against "0" to "3".
     */
    protected String type;
    /**
     * Position of the most recently tapped toggle, passed on to doYzGuanZhu. Its starting value is
     * -1.
     */
    protected int current_index = -1;

    public MyFansAdapter(Activity context) {
        super(context);
    }

    /**
     * Reassigned on every getView call, so it refers only to the row being bound.
     */
    private ViewHold viewHold;

    class ViewHold {
        TextView name;// 名字
        TextView jj;//个人简介
        RemoteImageView iv_himg;//头像
    }

    /**
     * The holder goes in the plain tag, while the item goes in a keyed tag. Both can sit on the
     * same view, and MyFansActivity reads the keyed one on item click.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHold = null;
        final Fans item = mList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myguanzhu_item, null);
            viewHold = new ViewHold();

            viewHold.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHold.jj = (TextView) convertView.findViewById(R.id.tv_jj);
            viewHold.iv_himg = (RemoteImageView) convertView.findViewById(R.id.iv_himg);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // These three views are looked up on every bind instead of being kept in the holder.
        final TextView tv_guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
        final ImageView iv_gz = (ImageView) convertView.findViewById(R.id.iv_gz);
        final LinearLayout layout_right = (LinearLayout) convertView.findViewById(R.id.layout_right);
        if (item != null) {
            viewHold.name.setText(item.getFocusName());
            if (!StringUtil.isNullWithTrim(item.getPersonalized())) {
                viewHold.jj.setText(item.getPersonalized());
            } else {
                viewHold.jj.setText("");
            }
            // Tagging the label with the fan's id lets a later async status reply check whether
            // this recycled row still shows that fan.
            tv_guanzhu.setTag(item.getFocusId());
            tv_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current_index = position;
                    // The choice depends on what the label currently shows: the followed or mutual
                    // text triggers removal, and any other text triggers add.
                    if ("已关注".equals(tv_guanzhu.getText()) || "互相关注".equals(tv_guanzhu.getText())) {
                        //取消关注
                        DoCancalGuanZhu(mList.get(position).getFocusId(), tv_guanzhu, iv_gz, layout_right);
                    } else {
                        DoGuanZhu(mList.get(position).getFocusId(), tv_guanzhu, iv_gz, layout_right);
                    }
                }
            });
            // The avatar URL is a fixed prefix followed by the item's focusIcon value.
            String himg = "http://dss.appserver.example/logo/" + item.getFocusIcon();
            ImageLoader.getInstance().displayImage(himg, viewHold.iv_himg, ImageLoaderSetting.options);
            // Only "0" and "1" change the toggle. A blank or other status leaves the label and
            // background as a recycled row last had them.
            if (!StringUtil.isNullWithTrim(item.getAttentionStatus())) {
                if ("0".equals(item.getAttentionStatus())) {
                    tv_guanzhu.setText(R.string.guanzhu_title);
                    iv_gz.setVisibility(View.GONE);
                    layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gz_btn_selector));
                } else if ("1".equals(item.getAttentionStatus())) {
                    //已关注
                    tv_guanzhu.setText(R.string.guanzhu_title_xh);
                    iv_gz.setVisibility(View.GONE);
                    layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pl));
                }
            }
            // MyFansActivity's item click handler reads this back to find the tapped fan.
            convertView.setTag(R.id.tag_fans_item, item);
        }
        return convertView;
    }


    //关注按钮的改变
    @SuppressWarnings("unchecked")
    public void DoCancalGuanZhu(final String id, final TextView tv_guanzhu, final ImageView iv_gz,
                                final LinearLayout layout_right) {
        // Without a cookie store no request is made, and the toggle stays as it is.
        if (MyCookieStore.cookieStore != null) {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", id);
            http.configCookieStore(MyCookieStore.cookieStore);
            // Posts the fan's id to the remove endpoint. The reply is handled asynchronously.
            http.send(HttpRequest.HttpMethod.POST, "https://app.appserver.example/app/sn/focusinfo/remove.do", params,
                    new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    // A failure is only logged, so the row keeps its old label.
                    SLog.i("MyFansAdapter", "失败 " + message);
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    String result = response.result;
                    SLog.i("MyFansAdapter", "result" + result);

                    if (!StringUtil.isNullWithTrim(result)) {
                        JsonUtil util = new JsonUtil(result);
                        String re;
                        try {
                            re = util.getString("result");

                            if (!StringUtil.isNullWithTrim(re)) {
                                // Only a reply of "1" triggers the status query; any other value
                                // leaves the row unchanged.
                                if ("1".equals(re)) {
                                    doYzGuanZhu(id, current_index, tv_guanzhu, iv_gz, layout_right);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }

    }

    //关注按钮的改变
    @SuppressWarnings("unchecked")
    public void DoGuanZhu(final String id, final TextView tv_guanzhu, final ImageView iv_gz,
                          final LinearLayout layout_right) {

        // Mirrors DoCancalGuanZhu but posts to the add endpoint. Without a cookie store it does
        // nothing.
        if (MyCookieStore.cookieStore != null) {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", id);
            http.configCookieStore(MyCookieStore.cookieStore);
            http.send(HttpRequest.HttpMethod.POST, "https://app.appserver.example/app/sn/focusinfo/add.do", params,
                    new RequestCallBack<String>() {
                // Failures are ignored, so the row keeps its old label.
                @Override
                public void onFailure(HttpException exception, String message) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    String result = response.result;
                    if (!StringUtil.isNullWithTrim(result)) {
                        JsonUtil util = new JsonUtil(result);
                        String re;
                        try {
                            re = util.getString("result");
                            if (!StringUtil.isNullWithTrim(re)) {
                                // A reply of "1" leads to a status query, because the reply does
                                // not tell plain following from mutual following.
                                if ("1".equals(re)) {
                                    //判断是互相关注还是关注
                                    doYzGuanZhu(id, current_index, tv_guanzhu, iv_gz, layout_right);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }

    }

    /**
     * Posts the id to the status endpoint. The reply string ("0" to "3") decides both the stored
     * attentionStatus and the label.
     */
    @SuppressWarnings("unchecked")
    public void doYzGuanZhu(final String id, final int index, final TextView tv_guanzhu, final ImageView iv_gz,
                            final LinearLayout layout_right) {
        if (MyCookieStore.cookieStore != null) {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", id);
            http.configCookieStore(MyCookieStore.cookieStore);
            http.send(HttpRequest.HttpMethod.POST, "https://app.appserver.example/app/sn/focusinfo/judgestatus.do",
                    params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    String result = response.result;
                    if (!StringUtil.isNullWithTrim(result)) {
                        JsonUtil util = new JsonUtil(result);
                        String re;
                        try {
                            re = util.getString("result");

                            if (!StringUtil.isNullWithTrim(re)) {

                                // Stored in the shared field, which every later reply overwrites.
                                type = re;
                                // the fan's row shows the new state when it is drawn again
                                for (Fans fan : mList) {
                                    if (id != null && id.equals(fan.getFocusId())) {
                                        // "1" and "3" map to "1", and anything else, including
                                        // "2", maps to "0". For example, a reply of "3" stores
                                        // "1", so the next getView shows the guanzhu_title_xh
                                        // label.
                                        fan.setAttentionStatus("1".equals(type) || "3".equals(type) ? "1" : "0");
                                    }
                                }

                                // If the label has been recycled for another fan, its direct
                                // update is skipped and the fan's row picks up the change from
                                // mList when it is drawn again.
                                if (id != null && !id.equals(tv_guanzhu.getTag())) {
                                    return;
                                }
                                // "0" and "2" show the follow label, "1" shows the followed label
                                // (all three with the selector background), "3" shows the mutual
                                // label with the other background, and unknown values change
                                // nothing.
                                if ("0".equals(type)) {
                                    //未关注
                                    tv_guanzhu.setText("关注");
                                    iv_gz.setVisibility(View.GONE);
                                    layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            R.drawable.gz_btn_selector));
                                } else if ("1".equals(type)) {
                                    //已关注
                                    tv_guanzhu.setText("已关注");
                                    iv_gz.setVisibility(View.GONE);
                                    layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            R.drawable.gz_btn_selector));
                                } else if ("2".equals(type)) {
                                    tv_guanzhu.setText("关注");
                                    iv_gz.setVisibility(View.GONE);
                                    layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            R.drawable.gz_btn_selector));
                                } else if ("3".equals(type)) {
                                    tv_guanzhu.setText("互相关注");
                                    iv_gz.setVisibility(View.GONE);
                                    layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            R.drawable.btn_pl));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }

    }
}
