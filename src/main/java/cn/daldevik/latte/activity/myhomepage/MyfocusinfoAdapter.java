/*
 * Renders one row per followed account and runs the follow toggle behind each row's button.
 * getView fills in the name, signature and avatar, sets the button from the record's
 * attentionStatus, and then lets any status saved in statusMap override it. A tap sends a remove
 * or an add request depending on the button's current text. When the server answers with result
 * "1", doYzGuanZhu asks for the fresh status, caches it in statusMap by account id, and redraws
 * the button through showStatus. All three requests are POSTs that carry the id and the shared
 * cookie store, and none is sent while that store is null.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.Attention;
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

/**
 * 我的关注
 * 
 */
public class MyfocusinfoAdapter extends ListAdapter<Attention> {
	private Activity mContext;
	/**
	 * viewHold and item are fields overwritten on every getView call. The click handler reads
	 * mList by position instead of item, so it does not depend on whichever row was drawn last.
	 */
	private ViewHold viewHold;
	private Attention item;
	/**
	 * Holds the last status string received from judgestatus, for whichever account it was.
	 */
	public String type;
	/**
	 * Position of the last tapped button, or -1 until the first tap.
	 */
	private int current_index= -1;
	/**
	 * Maps byFocusId to the status codes returned by judgestatus. A recycled row then redraws the
	 * latest status rather than the unchanged attentionStatus from the list data.
	 */
	private Map<String, String> statusMap = new HashMap<String, String>();

	public MyfocusinfoAdapter(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHold = null;
		item = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myguanzhu_item, null);
			viewHold = new ViewHold();
			viewHold.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.iv_himg = (RemoteImageView) convertView
					.findViewById(R.id.iv_himg);
			viewHold.jj = (TextView) convertView.findViewById(R.id.tv_jj);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// These three views are looked up on every call instead of being kept in ViewHold, and the
		// click listener for this binding captures them.
		final TextView tv_guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
		final ImageView iv_gz = (ImageView) convertView.findViewById(R.id.iv_gz);
		final LinearLayout layout_right = (LinearLayout)convertView.findViewById(R.id.layout_right);
		if (item != null) {
			viewHold.name.setText(item.getByFocusName());
			if(!StringUtil.isNullWithTrim(item.getPersonalized())){
				viewHold.jj.setText(item.getPersonalized());
			} else {
				viewHold.jj.setText("");
			}
			// Tags the button with the account id. Async replies compare against this tag so they
			// skip a row that has since been reused for another account.
			tv_guanzhu.setTag(item.getByFocusId());

			tv_guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					current_index = position;
					// The choice depends on the visible label: "已关注" or "互相关注" means the account
					// is currently followed, so the tap unfollows, and any other label follows.
					if ("已关注".equals(tv_guanzhu.getText())||"互相关注".equals(tv_guanzhu.getText())) {
						DoCancalGuanZhu(mList.get(position).getByFocusId(),
								tv_guanzhu,iv_gz,layout_right);
					} else {
						SLog.i("MyfocusinfoAdapter", "关注");
						DoGuanZhu(mList.get(position).getByFocusId(),
								tv_guanzhu,iv_gz,layout_right);
					}
				}
			});
			// The avatar URL is a fixed base path followed by the icon name from the record.
			String himg = "http://dss.sample.example/logo/" + item.getByFocusIcon();
			ImageLoader.getInstance().displayImage(himg, viewHold.iv_himg,
					ImageLoaderSetting.options);
			// Sets the initial state from the list data. Codes other than "0" and "1" leave the
			// button as the recycled view last showed it.
			if(!StringUtil.isNullWithTrim(item.getAttentionStatus())){
				if("0".equals(item.getAttentionStatus())){
					tv_guanzhu.setText(R.string.guanzhu_yijing);
					iv_gz.setVisibility(View.GONE);
					layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gz_btn_selector));
				}else if("1".equals(item.getAttentionStatus())){
					tv_guanzhu.setText(R.string.guanzhu_title_xh);
					iv_gz.setVisibility(View.GONE);
					layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pl));
				}
			}
			// Applied after attentionStatus so that a status fetched after a tap wins. For
			// example, after an unfollow a saved "0" shows "关注" even though the list record still
			// says otherwise.
			String saved = statusMap.get(item.getByFocusId());
			if (saved != null) {
				showStatus(saved, tv_guanzhu, iv_gz, layout_right);
			}
			// Read by the activity's item click listener to open the profile.
			convertView.setTag(R.id.tag_gz_item, item);
		}
		return convertView;
	}

	/**
	 * 取消关注
	 */
	public void DoCancalGuanZhu(final String id, final TextView tv_guanzhu,final ImageView iv_gz,final LinearLayout layout_right) {
		// Without a session cookie store nothing is sent, and the tap has no visible effect.
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,
					"https://app.sample.example/app/sn/focusinfo/remove.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							SLog.i("MyfocusinfoAdapter", "失败 " + message);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							SLog.i("MyfocusinfoAdapter", "result" + result);
							if (!StringUtil.isNullWithTrim(result)) {
								JsonUtil util = new JsonUtil(result);
								try {
									String re = util.getString("result");
									// Only a result of "1" counts as success. The new state is
									// then asked of the server rather than set locally.
									if (!StringUtil.isNullWithTrim(re)
											&& "1".equals(re)) {
										doYzGuanZhu(id, current_index,tv_guanzhu,iv_gz,layout_right);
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
	 * 关注
	 */
	public void DoGuanZhu(final String id, final TextView tv_guanzhu,final ImageView iv_gz,final LinearLayout layout_right) {
		// Mirrors DoCancalGuanZhu against the add endpoint, and its success also leads to a status
		// query.
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,
					"https://app.sample.example/app/sn/focusinfo/add.do", params,
					new RequestCallBack<String>() {
						// Failures are ignored, so the button keeps its old label.
						@Override
						public void onFailure(HttpException exception,
								String message) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!StringUtil.isNullWithTrim(result)) {
								JsonUtil util = new JsonUtil(result);
								try {
									String re = util.getString("result");
									if (!StringUtil.isNullWithTrim(re)
											&& "1".equals(re)) {
										doYzGuanZhu(id, current_index,tv_guanzhu,iv_gz,layout_right);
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
	 * 查询关注状态并刷新按钮
	 */
	public void doYzGuanZhu(final String id, final int index,
			final TextView tv_guanzhu,final ImageView iv_gz,final LinearLayout layout_right) {
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,
					"https://app.sample.example/app/sn/focusinfo/judgestatus.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!StringUtil.isNullWithTrim(result)) {
								JsonUtil util = new JsonUtil(result);
								try {
									String re = util.getString("result");
									if (!StringUtil.isNullWithTrim(re)) {
										// Any non-blank status is cached, even when the row has
										// scrolled away, so the next getView for that id shows it.
										type = re;
										statusMap.put(id, re);
										// The tag check avoids redrawing a button that now belongs
										// to another account.
										if (id.equals(tv_guanzhu.getTag())) {
											showStatus(type, tv_guanzhu, iv_gz, layout_right);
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
	 * Maps server codes to the button: "1" gives "已关注", "3" gives "互相关注" with the btn_pl
	 * background, and "0" and "2" both give "关注". Any other code leaves the button unchanged.
	 */
	private void showStatus(String type, TextView tv_guanzhu, ImageView iv_gz, LinearLayout layout_right) {
		if ("0".equals(type)) {
			tv_guanzhu.setText("关注");
			iv_gz.setVisibility(View.GONE);
			layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gz_btn_selector));
		} else if ("1".equals(type)) {
			tv_guanzhu.setText("已关注");
			iv_gz.setVisibility(View.GONE);
			layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gz_btn_selector));
		}else if ("2".equals(type)) {
			tv_guanzhu.setText("关注");
			iv_gz.setVisibility(View.GONE);
			layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gz_btn_selector));
		}else if ("3".equals(type)) {
			tv_guanzhu.setText("互相关注");
			iv_gz.setVisibility(View.GONE);
			layout_right.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pl));
		}
	}

	/**
	 * Holds the row views kept with a recycled row, stored in the view's untagged slot.
	 */
	class ViewHold {
		RemoteImageView iv_himg;
		TextView name;
		TextView jj;
	}
}
