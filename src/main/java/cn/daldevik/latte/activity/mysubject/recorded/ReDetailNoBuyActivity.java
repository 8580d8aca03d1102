/*
 * Shows the detail screen of one recorded course, identified by an id passed in the launch intent,
 * and fills its price, title, cover, grade stars and tab content from a network load. onCreate
 * reads the id, binds the views, and registers a receiver that rewrites the period count. It then
 * starts two requests: the course load, whose parsed result is kept in re and drives setView, and
 * a buy-status check that shows or hides the red cart marker. Clicks swap the fragment in
 * frame_details, passing re and a play flag taken from the price label, or chain more requests for
 * praise, adding to the cart and opening the cart. Every request is a DaldevikTask subclass whose
 * CorrectResult parses the JSON content and does nothing on blank content or a caught exception.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.cart.CartActivity;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The title from this resource is shown until setView replaces it with the course name, which
 * happens only when that name is non-blank.
 */
@NavigationConfig(titleId = R.string.kecheng_detail)
public class ReDetailNoBuyActivity extends BaseActivity implements
		View.OnClickListener {

	private RemoteImageView iv_fm;

	private ImageView iv_sc, iv_pfone, iv_pftwo, iv_pfthree, iv_pffour,
			iv_pffive;

	private TextView tv_price, tv_name, tv_jj, tv_pinglun,
			tv_keshi, tv_avgcount;

	private FrameLayout frame_details;

	private int click_sign = 0;

	private Button btn_startlearn;

	private RelativeLayout relayout_top;

	public boolean isOver;

	private LinearLayout bottom_layout, bom_layout, like_layout, layout_add;

	private View popup_view;

	private PopupWindow pop;

	private RelativeLayout layout_red, layout_search_cart;

	private LinearLayout layou_buynow;

	/**
	 * Key under which launch stores the course id and onCreate reads it back, so both sides must
	 * keep using this same constant.
	 */
	private static String TO_RECORD_ID = "to_record_id";

	/**
	 * Stays null until the course load succeeds. onClick puts its current value, possibly still
	 * null, into every fragment bundle, and the start-learn case checks it first.
	 */
	private OpenCl re;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired on the
	 * same instance.
	 */
	private PeriodsReceiver periodsReceiver;

	private Button join_btn;
	
	private String id;
	
	public TextView tv_periods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorded_nobuy);
		// Null when the activity is started without the extra; the blank check below then skips
		// every startup request.
		id = getIntent().getStringExtra(TO_RECORD_ID);
		initView();
		periodsReceiver = new PeriodsReceiver();
		// The action text must match both the sender's spelling and the check inside
		// PeriodsReceiver, or count updates are dropped.
		IntentFilter filter = new IntentFilter("peroids");
		registerReceiver(periodsReceiver, filter);
		if (!StringUtil.isNullWithTrim(id)) {
			getData(id);
			// An empty lecturer id is sent; the reply here only decides whether layout_red is
			// visible.
			doYzBuyStatusOne(id, "");
		}
		
		// Clears the shared static flag each time this screen is created.
		FTApplication.isFS = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(periodsReceiver);
	}

	/**
	 * Runs before any request is started, because the callbacks and setView write to the fields
	 * bound here.
	 */
	public void initView() {
		iv_pfone = (ImageView) findViewById(R.id.iv_pfone);
		iv_pftwo = (ImageView) findViewById(R.id.iv_pftwo);
		iv_pfthree = (ImageView) findViewById(R.id.iv_pfthree);
		iv_pffour = (ImageView) findViewById(R.id.iv_pffour);
		iv_pffive = (ImageView) findViewById(R.id.iv_pffive);
		tv_avgcount = (TextView) findViewById(R.id.tv_avgcount);

		layout_red = (RelativeLayout) findViewById(R.id.layout_red);
		layout_search_cart = (RelativeLayout) findViewById(R.id.layout_search_cart);

		layou_buynow = (LinearLayout) findViewById(R.id.layou_buynow);

		btn_startlearn = (Button) findViewById(R.id.btn_startlearn);
		layou_buynow.setOnClickListener(this);
		btn_startlearn.setOnClickListener(this);
		layout_search_cart.setOnClickListener(this);

		iv_fm = (RemoteImageView) findViewById(R.id.iv_fm);
		iv_sc = (ImageView) findViewById(R.id.iv_sc);
		iv_sc.setOnClickListener(this);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		join_btn = (Button) findViewById(R.id.join_btn);
		relayout_top = (RelativeLayout) findViewById(R.id.relayout_top);
		// An alpha of 44 out of 255 leaves the top bar background mostly transparent, and the
		// bottom bar below gets 100.
		relayout_top.getBackground().setAlpha(44);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottom_layout.getBackground().setAlpha(100);
		bom_layout = (LinearLayout) findViewById(R.id.bom_layout);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_periods = (TextView) findViewById(R.id.tv_periods);
		tv_jj = (TextView) findViewById(R.id.tv_jj);
		tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);

		tv_keshi = (TextView) findViewById(R.id.tv_keshi);

		tv_jj.setOnClickListener(this);
		tv_pinglun.setOnClickListener(this);
		tv_keshi.setOnClickListener(this);
		layout_add.setOnClickListener(this);
	}

	/**
	 * Called from the load callback only after re is non-null, and it dereferences re without
	 * checking. It runs inside that callback's try block, so an exception here stops the remaining
	 * steps.
	 */
	public void setView() {
		FragmentIntro jianjie = new FragmentIntro();
		Bundle b = new Bundle();
		b.putSerializable(FragmentIntro.TO_JIANJIE, re);
		// The period tab is marked selected to match the period fragment committed below.
		showTop(3);
		FragmentPeriod keshi = new FragmentPeriod();
		if (!StringUtil.isNullWithTrim(re.getLecturerName())) {
			tv_name.setText(re.getLecturerName());
		}
		// Only the exact text "0.0" gets the zero-price label. Any other non-blank price, such as
		// "0.00" or "25", is shown as is, hides the start-learn button and shows bom_layout.
		if (!StringUtil.isNullWithTrim(re.getPrice())) {
			if ("0.0".equals(re.getPrice())) {
				tv_price.setText("免费");
			} else {
				tv_price.setText(re.getPrice());
				btn_startlearn.setVisibility(View.GONE);
				bom_layout.setVisibility(View.VISIBLE);
			}
		}

		// The play flag comes from the label text and not from the price. With a blank price the
		// label keeps its layout text, so the flag is false unless that text already equals the
		// zero-price label.
		if ("免费".equals(tv_price.getText())) {
			b.putBoolean("isCanPlay_ZB", true);
		} else {
			b.putBoolean("isCanPlay_ZB", false);
		}
		keshi.setArguments(b);
		// replace removes whatever fragment frame_details held before, so only one tab's content
		// is ever attached there.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_details, keshi).commit();
		if (!StringUtil.isNullWithTrim(re.getCourseIcon())) {
			iv_fm.setImageUrl(null,
					("http://cdn.example/vccover/" + re.getCourseIcon()),
					ImageView.ScaleType.CENTER_CROP);
		}
		if (!StringUtil.isNullWithTrim(re.getCourseName())) {
			getTopNavigation().setTitle(re.getCourseName());
		}

		// Each two-point band fills one more star: 5.3 falls in (4, 6] and fills the first three.
		// A value of 0 or less, or above 10, changes none. A non-numeric grade makes parseFloat
		// throw, which the getData catch absorbs, leaving the grade count unset.
		if (!StringUtil.isNullWithTrim(re.getAvgGrade())) {
			float avg = Float.parseFloat(re.getAvgGrade());
			if (avg > 0 && avg <= 2.0) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 2.0 && avg <= 4.0) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 4.0 && avg <= 6.0) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pfthree.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 6.0 && avg <= 8.0) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pfthree.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pffour.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 8.0 && avg <= 10.0) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pfthree.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pffour.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pffive.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			}

		}
		if (!StringUtil.isNullWithTrim(re.getGradeTimes())) {
			// Shows the number of grades in parentheses, for example "(12)".
			tv_avgcount.setText("(" + re.getGradeTimes() + ")");
		}
	}

	/**
	 * Sends the course id as the only parameter and fills the screen only after the parsed object
	 * is non-null.
	 */
	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "id", id });

		new DaldevikTask(this,
				"http://api.example/app/cm/mycourse/loadvideocourse.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						// The parsed object replaces the field re; if parsing yields null, the
						// screen keeps its layout defaults.
						re = (OpenCl) util.getObject(util.getJsonObject(), null, OpenCl.class);
						if (re != null) {
							
							setView();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}

	/**
	 * One tap toggles praise using two requests. This one asks whether praise already exists for
	 * category "R"; "Y" leads to removal, "N" to adding, and any other reply does nothing.
	 */
	public void getDoZan(String id) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "R" });
		parameters.add(new String[] { "courseId", id });

		new DaldevikTask(this,
				"http://api.example/app/cm/coursepraise/validate.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						// This local re shadows the course field, so the field is left untouched
						// here and in the similar callbacks below.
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

	/**
	 * A reply of "1" resets the right navigation icon to the normal like image; any other
	 * non-blank reply shows a failure toast and leaves the icon as it was.
	 */
	public void doCancalZan(String id) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "R" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(this,
				"http://api.example/app/cm/coursepraise/remove.do", true) {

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
								ToastMaster.popTextToast(
										ReDetailNoBuyActivity.this, "取消点赞失败!");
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
	 * A reply of "1" sets the right navigation icon to the focused like image; any other non-blank
	 * reply shows a failure toast.
	 */
	public void doZan(String id) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "category", "R" });
		parameters.add(new String[] { "courseId", id });

		new DaldevikTask(this, "http://api.example/app/cm/coursepraise/add.do",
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
										ReDetailNoBuyActivity.this, "点赞失败!");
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
	 * Shows the dialog, stretches it to full width with wrapped height on a transparent
	 * background, then sets its layout. Only the close icon gets a listener, which dismisses the
	 * dialog.
	 */
	public void tip() {

		final Dialog dialog = new Dialog(this);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		// A ColorDrawable with color 0 is fully transparent, so only the inflated layout is
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_share);
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.layout_one);
		LinearLayout layout1 = (LinearLayout) dialog
				.findViewById(R.id.layout_two);
		LinearLayout layout2 = (LinearLayout) dialog
				.findViewById(R.id.layout_three);
		LinearLayout layout3 = (LinearLayout) dialog
				.findViewById(R.id.layout_four);

		ImageView ok = (ImageView) dialog.findViewById(R.id.iv_close);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Entry point for other screens: it stores reid under TO_RECORD_ID, and onCreate reads it back
	 * from there.
	 */
	public static void launch(Context context, String reid) {
		Intent intent = new Intent(context, ReDetailNoBuyActivity.class);
		intent.putExtra(TO_RECORD_ID, reid);
		context.startActivity(intent);
	}

	/**
	 * show tab options
	 * 
	 * @param i
	 *            设置为1为简介为选中，2为评论为选中，3为课时为选中
	 */
	public void showTop(int i) {
		// Each branch restyles all three tabs, so no earlier selection stays highlighted. Values
		// other than 1 to 3 leave the tabs unchanged.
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
			tv_jj.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_focused));
			tv_pinglun.setTextColor(getResources().getColor(R.color.white));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zj_select));
			tv_keshi.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_keshi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_focused));

		} else if (i == 3) {
			tv_jj.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_focused));
			tv_pinglun.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zj_normal));
			tv_keshi.setTextColor(getResources().getColor(R.color.white));
			tv_keshi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_normal));

		}
	}

	@Override
	public void onClick(View v) {
		// The bundle is built on every click, even for views that never use it, and it holds
		// whatever re is at that moment.
		Bundle b = new Bundle();
		b.putSerializable(FragmentIntro.TO_JIANJIE, re);

		// Same play-flag rule as setView, so a tab opened later gets the same flag as the first
		// one.
		if ("免费".equals(tv_price.getText())) {
			b.putBoolean("isCanPlay_ZB", true);
		} else {
			b.putBoolean("isCanPlay_ZB", false);
		}

		switch (v.getId()) {

		case R.id.tv_keshi:
			show_KS(b);
			break;

		case R.id.tv_jj:
			showTop(1);
			FragmentIntro jianjie = new FragmentIntro();
			jianjie.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_details, jianjie).commit();
			break;
		case R.id.layout_add:
			// The course goes into the cart only after the buy-status reply is "0"; other replies
			// add nothing and show no message.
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
		case R.id.layout_search_cart:
			// Opens the cart only when the buy-status reply matches the values checked in
			// doYzBuyStatusThree.
			doYzBuyStatusThree(id, "");// 验证通过直接跳转购物车
			break;
		case R.id.iv_sc:
			if (!StringUtil.isNullWithTrim(id)) {
				getDoZan(id);
			}
			break;
		case R.id.btn_startlearn:
			// A tap before the course load has finished does nothing, because re is still null.
			if (re != null) {
				PlayRecordActivity.launch(this, re, 0, 0, true, true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Marks the period tab selected and shows a new period fragment built from the given bundle,
	 * as setView does on first load.
	 */
	private void show_KS(Bundle b) {
		showTop(3);
		FragmentPeriod keshi = new FragmentPeriod();
		keshi.setArguments(b);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_details, keshi).commit();
	}

	/**
	 * Sets the cart marker at startup. Matching replies show layout_red, any other non-blank reply
	 * hides it, and a blank reply leaves it as it is.
	 */
	public void doYzBuyStatusOne(String courseId, String zbId) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "R" });
		parameters.add(new String[] { "courseId", courseId });
		parameters.add(new String[] { "lecturerId", zbId });

		new DaldevikTask(this,
				"http://api.example/app/cm/course/validatebuystatus.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					// Logs the raw reply under the tag "sso" before it is parsed.
					Log.d("sso", result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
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

	/**
	 * Same status request as the startup check; only a reply of "0" goes on to doAddCart with the
	 * same course id.
	 */
	public void doYzBuyStatusTwo(String courseId, String zbId) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "R" });
		parameters.add(new String[] { "courseId", courseId });
		parameters.add(new String[] { "lecturerId", zbId });

		new DaldevikTask(this,
				"http://api.example/app/cm/course/validatebuystatus.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("0".equals(re)) {
								doAddCart(courseId);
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
	 * Same status request again; matching replies start CartActivity, and all other replies do
	 * nothing.
	 */
	public void doYzBuyStatusThree(String courseId, String zbId) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "R" });
		parameters.add(new String[] { "courseId", courseId });
		parameters.add(new String[] { "lecturerId", zbId });

		new DaldevikTask(this,
				"http://api.example/app/cm/course/validatebuystatus.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re) || "2".endsWith(re)) {
								CartActivity
										.launch(ReDetailNoBuyActivity.this);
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
	 * Always adds an amount of 1. A reply of "Y" shows the red cart marker and a success toast;
	 * any other non-blank reply shows the error toast.
	 */
	public void doAddCart(String courseId) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "R" });
		parameters.add(new String[] { "courseId", courseId });
		parameters.add(new String[] { "amount", "1" });

		new DaldevikTask(this,
				"http://api.example/app/po/shoppingcard/add.do", true) {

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
										ReDetailNoBuyActivity.this,
										R.string.cart_add_success);

							} else {
								ToastMaster.popTextToast(
										ReDetailNoBuyActivity.this,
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
	
	/**
	 * Inner class, so it can write to the activity's tv_periods; it runs only while registered
	 * between onCreate and onDestroy.
	 */
	class PeriodsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("peroids".equals(intent.getAction())) {
				// A broadcast without the extra shows a count of 0.
				int sums = intent.getIntExtra("peroids", 0);
				tv_periods.setText("共有" + sums + "个课时");
			}
		}

	}
	/**
	 * Created during the activity's construction, so the no-argument Handler binds to the main
	 * thread's Looper. Message 1 shows bom_layout and hides join_btn, message 2 does the reverse,
	 * and other codes are ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				bom_layout.setVisibility(View.VISIBLE);
				join_btn.setVisibility(View.GONE);
				break;
			case 2:
				bom_layout.setVisibility(View.GONE);
				join_btn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
