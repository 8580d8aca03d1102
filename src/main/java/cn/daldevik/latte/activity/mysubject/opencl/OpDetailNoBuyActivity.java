/*
 * Shows the detail page of a public live course the user has not bought, using the course id
 * passed in the launching intent. onCreate starts three requests: course detail, like state and
 * buy/cart status. The detail result chains to the lesson request, then to a chat-room existence
 * check, and only that check calls setView. setView fills the header, decides whether the join
 * button works and loads the lesson-list fragment. Fields such as op, courseId, lecturerId,
 * courseLiveId, lessonName, freeFlag and isOk are filled along this chain and read later by the
 * click handlers, so they hold null or defaults until it finishes. The top-bar like icon toggles
 * through a validate-then-add-or-remove pair of requests, while the cart icon and the add button
 * reuse one buy-status endpoint and react differently to its result.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.cart.CartActivity;
import cn.daldevik.latte.activity.mysubject.newopencl.LivePlayActivity;
import cn.daldevik.latte.activity.mysubject.recorded.FragmentIntro;
import cn.daldevik.latte.entity.CourseLive;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.RemoteImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公开课未购买，未报名
 */
@NavigationConfig(titleId = R.string.kecheng_detail)
public class OpDetailNoBuyActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_pfone, iv_pftwo, iv_pfthree, iv_pffour, iv_pffive;
	private RemoteImageView iv_fm;
	private TextView tv_name, tv_jj, tv_pinglun, tv_keshi, tv_begindate;
	private TextView tv_price, tv_avgcount;
	/**
	 * Holds the most recently created lesson-list fragment; a new instance replaces it each time
	 * the lesson tab is shown.
	 */
	private FragmentPeriod keshi;
	private FrameLayout frame_details;
	/**
	 * Filled from the detail response and used as the last part of roomName.
	 */
	private String lecturerId;// 讲师ID
	/**
	 * Set from op.getId() in getData and used as the second part of roomName.
	 */
	private String courseId;// 课程ID
	private RelativeLayout bottom_layout;
	/**
	 * Course detail parsed in getData; it stays null until that response arrives and is passed to
	 * every fragment and to LivePlayActivity.
	 */
	private OpenCl op;
	private RelativeLayout rl_countDown;
	private View popup_view;
	private LinearLayout layout_add;
	/**
	 * Taken from the last item of the lesson list in getDataZb and used as the third part of
	 * roomName.
	 */
	private String courseLiveId;// 直播课ID
	private LinearLayout like_layout;
	private String lessonName;// 直播课名称

	/**
	 * Intent extra key written by launch and read back in onCreate.
	 */
	private static String TO_OPENCL_ID = "to_opencl_id";// 点击公开课详情ID
	private String id;// 公开课详情ID
	private RelativeLayout layout_red, relayout_top, layout_search_cart;
	private LinearLayout bom_layout;
	private Button join_btn;
	private int click_sign = 0;
	/**
	 * Read from the detail response's top-level "freeFlag" key; the value "F" makes setView treat
	 * the course as free whatever its price.
	 */
	private String freeFlag;//是否免费
	/**
	 * True only when the room check returned "Y"; it decides whether join_btn opens the player and
	 * is passed to each fragment.
	 */
	private boolean isOk;
	/**
	 * Two-digit, zero-padded hour text built by the setView countdown.
	 */
	private String hours;
	private String minutes; 
	private long h,m;
	/**
	 * Built in isHaveRoom from the course, lesson and lecturer ids, and copied to
	 * FTApplication.roomName.
	 */
	private String roomName;
	/**
	 * When the intent carries no id, no request runs and the page keeps its layout defaults; the
	 * like icon is still set, but its click handler does nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opencl_nobuy);

		id = getIntent().getStringExtra(TO_OPENCL_ID);
		initView();

		if (!StringUtil.isNullWithTrim(id)) {
			getData(id);
			getZan(id);
			doYzBuyStatusOne(id, "");
		}

		// The unliked icon is shown until getZan's response replaces it.
		getTopNavigation().setRightIcon(
				getResources().getDrawable(R.drawable.like_normal));
		getTopNavigation().getRightIcon().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!StringUtil.isNullWithTrim(id)) {
							getDoZan(id);
						}
					}
				});

	}

	/**
	 * Binds views and registers this activity as the click listener for the tabs, the add layout,
	 * the join button and the cart icon. It must run before any request is started, because every
	 * callback writes to these fields.
	 */
	public void initView() {
		tv_avgcount = (TextView) findViewById(R.id.tv_avgcount);
		layout_red = (RelativeLayout) findViewById(R.id.layout_red);
		rl_countDown = (RelativeLayout) findViewById(R.id.rl_countDown);
		layout_search_cart = (RelativeLayout) findViewById(R.id.layout_search_cart);
		layout_search_cart.setOnClickListener(this);
		iv_fm = (RemoteImageView) findViewById(R.id.iv_fm);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		join_btn = (Button) findViewById(R.id.join_btn);
		relayout_top = (RelativeLayout) findViewById(R.id.relayout_top);
		// setAlpha takes 0 to 255, so 44 and 100 leave the top and bottom bars translucent over
		// the cover image.
		relayout_top.getBackground().setAlpha(44);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottom_layout.getBackground().setAlpha(100);
		bom_layout = (LinearLayout) findViewById(R.id.bom_layout);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_jj = (TextView) findViewById(R.id.tv_jj);
		tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);
		tv_keshi = (TextView) findViewById(R.id.tv_keshi);

		tv_jj.setOnClickListener(this);
		tv_pinglun.setOnClickListener(this);
		tv_keshi.setOnClickListener(this);
		layout_add.setOnClickListener(this);
		join_btn.setOnClickListener(this);

	}

	/**
	 * Called only from the isHaveRoom callback, after getData has set op and getDataZb has
	 * supplied the live start and end times in milliseconds.
	 */
	public void setView(boolean isOk,Long beginTime,Long endTime) {
		this.isOk = isOk;
		tv_begindate.setClickable(isOk);
		String price = op.getPrice();
		SLog.i("OpDetailNoBuyActivity", "price:"+price+"--freeFlag:"+freeFlag);
		// A course counts as free when its price string is exactly "0.0" or freeFlag is "F". For
		// priced courses this whole block is skipped, so the begin-date text and the join button
		// keep their layout state.
		if("0.0".equals(price) || "F".equals(freeFlag)){
			tv_begindate.setText("进入教室");
			if (isOk) {
				join_btn.setBackgroundResource(R.drawable.ic_join_js);
				join_btn.setClickable(true);
				tv_begindate.setText("进入教室");
			} else {
				// The room is not open here. Before the start a countdown is shown, and after the
				// end the lesson is marked ended. Between start and end neither branch runs, so
				// the text stays as set above and the button keeps its state.
				long cunrrentTime = System.currentTimeMillis();
				if (cunrrentTime < beginTime) {
					// Example: 93,780,000 ms left gives time 93780 s, day 1, hour
					// (93780-86400)/3600 = 2, minute (93780 % 3600)/60 = 3, shown as
					// 1天02时03分后可以进入教室.
					Long time = (beginTime - cunrrentTime) / 1000;
					int day = (int) (time / 86400);
					int hour = (int) ((time - 86400 * day ) / 3600);
					// Taking time % 3600 gives the same remainder as subtracting days and hours,
					// because 86400 is a multiple of 3600.
					int minute = (int) ((time % 3600) / 60);
					SLog.i("OpDetailNoBuyActivity", "minute:"+minute);
					hours = hour + "";
					// Pads single digits so the countdown always shows two-digit hours and
					// minutes.
					if (hour >= 0 && hour <= 9) {
						hours = "0" + hour;
					}
					minutes = minute + "";
					if (minute >= 0 && minute <= 9) {
						minutes = "0" + minute;
					}
					tv_begindate.setText(day+"天" + hours + "时" + minutes
							+ "分" + "后可以进入教室");
					join_btn.setClickable(false);
					join_btn.setBackgroundResource(R.drawable.bt_bg1);
					SLog.i("OpDetailNoBuyActivity", day+"天" + hours + "时" + minutes
							+ "分" + "后可以进入教室");
				} else if (cunrrentTime > endTime) {
					tv_begindate.setText("已结束");
					join_btn.setClickable(false);
					join_btn.setBackgroundResource(R.drawable.bt_bg1);
				}
			}
			
		}
		
		// The bundle is built after the text updates above, so the lesson fragment receives the
		// countdown or the ended text.
		Bundle b = new Bundle();
		b.putString("text", tv_begindate.getText().toString());
		b.putSerializable(FragmentIntro.TO_JIANJIE, op);
		b.putBoolean("isOk", isOk);
		// On first load the lesson tab is highlighted and its fragment shown.
		showTop(3);
		keshi = new FragmentPeriod();
		keshi.setArguments(b);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_details, keshi).commit();
		if (!StringUtil.isNullWithTrim(op.getLecturerName())) {
			tv_name.setText(op.getLecturerName());
		}
		// Priced courses show their price, show bom_layout and hide the countdown row; free
		// courses show 免费 and leave visibility unchanged.
		if (!StringUtil.isNullWithTrim(op.getPrice())) {
			if("0.0".equals(op.getPrice()) || "F".equals(freeFlag)){
				tv_price.setText("免费");
			} else {
				tv_price.setText(op.getPrice());
				bom_layout.setVisibility(View.VISIBLE);
				rl_countDown.setVisibility(View.GONE);
			}
			
		}
		// The cover URL is made by appending the icon name to a fixed cover path.
		if (!StringUtil.isNullWithTrim(op.getCourseIcon())) {
			iv_fm.setImageUrl(null, "http://dss.courses.example/lccover/"
					+ op.getCourseIcon(), ImageView.ScaleType.CENTER_CROP);
		}
		if (!StringUtil.isNullWithTrim(op.getCourseName())) {
			getTopNavigation().setTitle(op.getCourseName());
		}
		SLog.i("OpDetailNoBuyActivity", "公开课封面图：http://dss.courses.example/lccover/"+op.getCourseIcon());
	}

	/**
	 * Posts the course id and parses the response's root object into OpenCl. Any parse exception
	 * is only printed, which stops the chain, so setView never runs and the page stays unfilled.
	 */
	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/mycourse/loadlivecourse.do", true) {

			@Override
			public void doNOResult() {

				SLog.i("OpDetailNoBuyActivity", "公开课接口返回内容  doNOResult");

			}

			@Override
			public void CorrectResult(Object obj) {

				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {

					JsonUtil util = new JsonUtil(result.getContent());

					SLog.i("OpDetailNoBuyActivity",
							"公开课接口返回内容 result：" + result.getContent());

					try {
						op = (OpenCl) util.getObject(util.getJsonObject(),
								null, OpenCl.class);
						lecturerId = op.getLecturerId();
						courseId = op.getId();
						freeFlag = util.getString("freeFlag");
						if (op != null) {
							// This call alone continues the chain toward setView.
							getDataZb(op.getId());
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);

	}

	// 获取课时
	public void getDataZb(String id) {
		// Requests the course's lessons and keeps only the last item of "items". Its start and end
		// times, id and name are stored before the room check. An empty list leaves ks null, so
		// the dereference below throws and the catch shows the load-failure toast; a non-numeric
		// time ends the same way.
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });

		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/mycourse/loadlivecourselivelesson.do", true) {

			@Override
			public void doNOResult() {
				SLog.i("OpDetailNoBuyActivity", "查找课时 doNOResult");

			}

			@Override
			public void CorrectResult(Object obj) {

				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {

					JsonUtil util = new JsonUtil(result.getContent());
					SLog.i("OpDetailNoBuyActivity",
							"查找课时 result:" + result.getContent());

					try {
						List<Object> objlist = null;
						CourseLive ks = null;
						objlist = util.getList("items", CourseLive.class);
						if (objlist.size() > 0) {
							// Each pass overwrites ks, so only the final element survives the
							// loop.
							for (int i = 0; i < objlist.size(); i++) {
								ks = (CourseLive) objlist.get(i);
							}
						}
						// The times are treated as epoch milliseconds, because setView compares
						// them with System.currentTimeMillis().
						final Long beginTime = Long.parseLong(ks.getLiveFrom());// 直播开始时间
						final Long endTime = Long.parseLong(ks.getLiveTo());// 直播结束时间
						courseLiveId = ks.getId();// 直播课ID
						lessonName = ks.getLessonName();// 直播课名称
						//判断房间是否存在
						isHaveRoom(beginTime,endTime);
					} catch (Exception e) {
						e.printStackTrace();
						ToastMaster.popTextToast(OpDetailNoBuyActivity.this, "加载课时失败!");
					}
				}
			}
		}.execute(parameters);
	}

	/**
	 * Uses xUtils HttpUtils directly with the shared cookie store, so the session cookies go along
	 * with the POST of roomName. A result of "Y" calls setView(true) and any other value calls
	 * setView(false). A network failure or a JSONException is only logged, so setView never runs.
	 */
	private void isHaveRoom(final Long beginTime,final Long endTime) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Example: courseId "12", courseLiveId "5" and lecturerId "7" give "l_12_5_7"; a null part
		// is concatenated as the text "null".
		roomName = "l_" + courseId + "_" + courseLiveId  + "_" + lecturerId;
		// Also written to a static application field, so the name is visible outside this
		// activity.
		FTApplication.roomName = roomName;
		params.addBodyParameter("roomName", roomName);
		http.configCookieStore(MyCookieStore.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, "http://app.courses.example/app/im/immultichat/haschatroom.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SLog.i("OpDetailNoBuyActivity", "查看房间信息 onFailure");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String result = obj.getString("result");
							SLog.i("OpDetailNoBuyActivity", "查看房间信息 result:"+result);
							if("Y".equals(result)){
								setView(true,beginTime,endTime);
							} else {
								setView(false,beginTime,endTime);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	// 判断点赞
	public void getZan(String id) {
		// Asks the validate endpoint about this course under category "L" and sets the icon: "Y"
		// shows the liked icon, "N" the unliked one, and any other value leaves it unchanged. The
		// list size 6 is only an initial capacity.
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "L" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/coursepraise/validate.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								getTopNavigation().setRightIcon(
										getResources().getDrawable(
												R.drawable.like_focused));

							} else if ("N".equals(re)) {
								getTopNavigation().setRightIcon(
										getResources().getDrawable(
												R.drawable.like_normal));
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	// 判断是否点过赞
	public void getDoZan(final String id) {

		// Runs the same validate request, but acts on the result: "Y" calls doCancalZan and "N"
		// calls doZan. Each tap therefore costs two requests, and the icon changes only after the
		// second one returns "1".
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "L" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/coursepraise/validate.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								doCancalZan(id);
							} else if ("N".equals(re)) {
								doZan(id);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	// 取消点赞
	public void doCancalZan(String id) {
		// A result of "1" restores the unliked icon, any other non-empty result shows a failure
		// toast, and an empty result does nothing.
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "L" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/coursepraise/remove.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re)) {
								getTopNavigation().setRightIcon(
										getResources().getDrawable(
												R.drawable.like_normal));
							} else {
								ToastMaster
										.popTextToast(OpDetailNoBuyActivity.this,
												"取消点赞失败!");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	// 点赞
	public void doZan(String id) {
		// Mirrors doCancalZan against the add endpoint: "1" shows the liked icon, and any other
		// non-empty result shows a failure toast.
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "L" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(OpDetailNoBuyActivity.this, "http://app.courses.example/app/cm/coursepraise/add.do",
				true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re)) {
								getTopNavigation().setRightIcon(
										getResources().getDrawable(
												R.drawable.like_focused));
							} else {
								ToastMaster.popTextToast(
										OpDetailNoBuyActivity.this, "点赞失败!");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	/**
	 * Shows the share layout in a dialog that is full width, as tall as its content, on a
	 * transparent window background; tapping iv_close dismisses it.
	 */
	public void tip() {
		final Dialog dialog = new Dialog(this);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		// ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_share);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_one);
		LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.layout_two);
		LinearLayout layout2 = (LinearLayout) dialog.findViewById(R.id.layout_three);
		LinearLayout layout3 = (LinearLayout) dialog.findViewById(R.id.layout_four);
		ImageView ok = (ImageView) dialog.findViewById(R.id.iv_close);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * Puts the course id under TO_OPENCL_ID, which onCreate reads back to start loading.
	 */
	public static void launch(Context context, String id) {
		Intent intent = new Intent(context, OpDetailNoBuyActivity.class);
		intent.putExtra(TO_OPENCL_ID, id);
		context.startActivity(intent);
	}

	/**
	 * Highlights one tab: 1 is the intro tab, 2 the discussion tab and 3 the lesson tab. The
	 * selected tab gets white text, and any other value changes nothing.
	 */
	public void showTop(int i) {
		if (i == 1) {
			tv_jj.setTextColor(getResources().getColor(R.color.white));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_normal));
			tv_pinglun.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zj_normal));
			tv_keshi.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_keshi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_focused));

		} else if (i == 2) {
			tv_jj.setTextColor(getResources().getColor(R.color.kc_detail_normal));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_focused));
			tv_pinglun.setTextColor(getResources().getColor(R.color.white));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(R.drawable.zj_select));
			tv_keshi.setTextColor(getResources().getColor(R.color.kc_detail_normal));
			tv_keshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_focused));

		} else if (i == 3) {
			tv_jj.setTextColor(getResources().getColor(R.color.kc_detail_normal));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_focused));
			tv_pinglun.setTextColor(getResources().getColor(R.color.kc_detail_normal));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(R.drawable.zj_normal));
			tv_keshi.setTextColor(getResources().getColor(R.color.white));
			tv_keshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_normal));
		}
	}

	/**
	 * The bundle is rebuilt on each click from the current begin-date text, op and isOk, so the
	 * fragment that replaces frame_details sees the latest state.
	 */
	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putString("text", tv_begindate.getText().toString());
		b.putSerializable(FragmentIntro.TO_JIANJIE, op);
		b.putBoolean("isOk", isOk);
		switch (v.getId()) {
		case R.id.tv_keshi:
			
			showTop(3);
			keshi = new FragmentPeriod();
			keshi.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_details, keshi).commit();
			break;
			
		case R.id.tv_jj:
			showTop(1);
			FragmentIntro jianjie = new FragmentIntro();
			jianjie.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_details, jianjie).commit();
			break;
			
		// The course is added to the cart only after the status check returns "0".
		case R.id.layout_add:
			if (!StringUtil.isNullWithTrim(id)) {
				doYzBuyStatusTwo(id, "");
			}
			break;
			
		case R.id.tv_pinglun:
			showTop(2);
			FragmentDiscuss pinglun = new FragmentDiscuss();
			pinglun.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_details, pinglun).commit();
			break;
			
		// Nothing happens while op is still null; otherwise the player opens only when the room
		// check succeeded, and a toast is shown when it did not.
		case R.id.join_btn:
			if (op != null) {
				if(isOk){
					LivePlayActivity.launch(this, op,  0, courseLiveId,lessonName);
				} else {
					ToastMaster.popTextToast(this, "讲师还没有进入课堂，请稍后进入");
				}
			}
			break;
			
		// The cart opens only when the status check reports "1" or "2".
		case R.id.layout_search_cart:
			doYzBuyStatusThree(id, "");
			break;

		default:
			break;
		}
	}

	// 查询商品状态
	public void doYzBuyStatusOne(String id, String lecturerId) {
		// Every caller passes an empty lecturerId. A result of "1" or "2" shows the red cart
		// badge, and any other non-empty result hides it.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "L" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "lecturerId", lecturerId });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/course/validatebuystatus.do", true) {

			@Override
			public void doNOResult() {
				SLog.i("OpDetailNoBuyActivity", "查询商品状态  doNOResult");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					SLog.i("OpDetailNoBuyActivity", "查询商品状态  result:"
							+ result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							// For a non-empty result, "2".endsWith(re) holds when re is "2", so
							// this branch covers the results "1" and "2".
							if ("1".equals(re) || "2".endsWith(re)) {
								layout_red.setVisibility(View.VISIBLE);
							} else {
								layout_red.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	// 查询所有商品状态再用户判断是否加入购物车
	public void doYzBuyStatusTwo(final String id, String lecturerId) {
		// Uses the same status endpoint; only the result "0" leads to doAddCart, and other results
		// are silent.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "L" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "lecturerId", lecturerId });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/course/validatebuystatus.do", true) {

			@Override
			public void doNOResult() {
				SLog.i("OpDetailNoBuyActivity",
						"查询商品状态 加入购物车判断  doNOResult");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					SLog.i("OpDetailNoBuyActivity",
							"查询商品状态  加入购物车判断 result" + result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {

							if ("0".equals(re)) {
								doAddCart(id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	// 查询是否购物车中有次商品
	public void doYzBuyStatusThree(String id, String lecturerId) {
		// Uses the same status request as doYzBuyStatusOne, but opens CartActivity instead of
		// toggling the badge.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "L" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "lecturerId", lecturerId });
		new DaldevikTask(OpDetailNoBuyActivity.this,
				"http://app.courses.example/app/cm/course/validatebuystatus.do", true) {

			@Override
			public void doNOResult() {
				SLog.i("OpDetailNoBuyActivity",
						"查询商品状态 是否在购物车中  doNOResult");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					SLog.i("OpDetailNoBuyActivity",
							"查询商品状态  是否在购物车中 result" + result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re) || "2".endsWith(re)) {
								CartActivity.launch(OpDetailNoBuyActivity.this);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	// 加入购物车
	public void doAddCart(String id) {
		// Adds one unit of this course under category "L". A result of "Y" shows the red badge and
		// the success toast, and any other non-empty result shows the error toast.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "L" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "amount", "1" });
		new DaldevikTask(OpDetailNoBuyActivity.this, "http://app.courses.example/app/po/shoppingcard/add.do",
				true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								layout_red.setVisibility(View.VISIBLE);
								ToastMaster.popTextToast(
										OpDetailNoBuyActivity.this,
										R.string.cart_add_success);
							} else {
								ToastMaster
										.popTextToast(OpDetailNoBuyActivity.this,
												R.string.cart_add_err);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(parameters);
	}

	
}
