/*
 * Shows the detail page of a one-to-one course the user has not bought, loaded by the id that
 * launch puts in the intent, and lets the user praise it, add it to the cart, open the cart or pay
 * at once. onCreate reads the id and binds views in initView, then starts three independent
 * requests: getData fills the shared field on and calls setView, getZan sets the praise icon, and
 * doYzBuyStatusOne shows or hides the red cart marker. Each request is a DaldevikTask whose
 * CorrectResult parses the JSON reply and updates views; every doNOResult is empty, so a reply
 * without content changes nothing. The tab and buy-now buttons read on, which stays null until
 * getData has succeeded.
 */
package cn.daldevik.latte.activity.mysubject.onetoone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.cart.CartActivity;
import cn.daldevik.latte.activity.cart.PaymentActivity;
import cn.daldevik.latte.entity.Cart;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

@NavigationConfig(titleId = R.string.kecheng_detail)
public class OneDetailNoBuyActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key for the course id; launch writes it and onCreate reads it.
	 */
	private static final String From_OTO_ID = "from_oto_ID";
	/**
	 * Course id from the intent; when null or blank no request is started, and the praise and
	 * add-to-cart handlers do nothing.
	 */
	private String id;
	private RemoteImageView iv_fm;
	private TextView tv_jj, tv_pinglun;
	private ImageView iv_sc;
	private RelativeLayout relayout_top;
	private RelativeLayout layout_title;
	private LinearLayout bottom_layout;
	private RelativeLayout layout_search_cart;
	private LinearLayout layout_add;
	private TextView tv_price, tv_yudingcount, tv_name;
	private RelativeLayout layout_red;
	/**
	 * Loaded course, null until getData parses a reply; setView and onClick both read it.
	 */
	private OneToOne on;
	private TextView tv_avgcount;
	private ImageView iv_pfone, iv_pftwo, iv_pfthree, iv_pffour, iv_pffive;
	private LinearLayout layou_buynow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oto_nobuy);
		id = getIntent().getStringExtra(From_OTO_ID);
		initView();

		// All three requests need the id; they run independently, so their callbacks may arrive in
		// any order.
		if (!StringUtil.isNullWithTrim(id)) {
			getData(id);
			// check if did zan?
			getZan(id);

			// check if can buy?
			doYzBuyStatusOne(id, "");
		}
		// Default unpraised icon, replaced once getZan gets its answer.
		getTopNavigation().setRightIcon(
				getResources().getDrawable(R.drawable.like_normal));
		// Clicking the top navigation toggles praise through getDoZan, which asks the server for
		// the current state first instead of trusting the icon.
		getTopNavigation().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isNullWithTrim(id)) {
					getDoZan(id);
				}
			}
		});

	}

	/**
	 * Must run before any request is started, because every callback writes to these views; the
	 * setOnClickListener(this) calls route clicks to onClick.
	 */
	public void initView() {
		layou_buynow = (LinearLayout) findViewById(R.id.layou_buynow);
		layou_buynow.setOnClickListener(this);
		iv_pfone = (ImageView) findViewById(R.id.iv_pfone);
		iv_pftwo = (ImageView) findViewById(R.id.iv_pftwo);
		iv_pfthree = (ImageView) findViewById(R.id.iv_pfthree);
		iv_pffour = (ImageView) findViewById(R.id.iv_pffour);
		iv_pffive = (ImageView) findViewById(R.id.iv_pffive);
		tv_avgcount = (TextView) findViewById(R.id.tv_avgcount);
		layout_red = (RelativeLayout) findViewById(R.id.layout_red);
		layout_search_cart = (RelativeLayout) findViewById(R.id.layout_search_cart);
		layout_search_cart.setOnClickListener(this);
		iv_fm = (RemoteImageView) findViewById(R.id.iv_fm);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		iv_sc = (ImageView) findViewById(R.id.iv_sc);
		iv_sc.setOnClickListener(this);
		relayout_top = (RelativeLayout) findViewById(R.id.relayout_top);
		// Background alpha ranges from 0 to 255, so 44 leaves the top band mostly transparent,
		// while 100 and 120 below are progressively more opaque.
		relayout_top.getBackground().setAlpha(44);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottom_layout.getBackground().setAlpha(100);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_yudingcount = (TextView) findViewById(R.id.tv_yudingcount);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		layout_title.getBackground().setAlpha(120);
		tv_jj = (TextView) findViewById(R.id.tv_jj);
		tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);
		tv_jj.setOnClickListener(this);
		tv_pinglun.setOnClickListener(this);
	}

	/**
	 * Called only from getData, after on is known to be non-null; each field is written only when
	 * its value is non-blank, so a blank value keeps the layout's default.
	 */
	public void setView() {
		// set title
		if (!StringUtil.isNullWithTrim(on.getCourseName())) {
			getTopNavigation().setTitle(on.getCourseName());
		}
		if (!StringUtil.isNullWithTrim(on.getLecturerName())) {
			tv_name.setText(on.getLecturerName());
		}
		if (!StringUtil.isNullWithTrim(on.getPrice())) {
			tv_price.setText("¥ " + on.getPrice());
		}
		if (!StringUtil.isNullWithTrim(on.getMaxCourse())) {
			// Text reads "can book N lessons", with N taken from getMaxCourse.
			tv_yudingcount.setText("可预定" + on.getMaxCourse() + "个课时");
		}
		if (!StringUtil.isNullWithTrim(on.getCourseIcon())) {
			// Cover URL is the icon name appended to a fixed base path.
			iv_fm.setImageUrl("http://dss.courses.example/occover/" + on.getCourseIcon());
		}

		// Rating on a 0 to 10 scale maps to five stars, one per 2 points; for example "5.5" falls
		// in the range above 4 up to 6, so the first three stars are filled. A value of 0 or less,
		// above 10, or unparsable (avg stays 0) fills none.
		if (!StringUtil.isNullWithTrim(on.getAvgGrade())) {
			// pingfeng ico
			float avg = 0;
			try {
				avg = Float.parseFloat(on.getAvgGrade());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (avg > 0 && avg <= 2) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 2 && avg <= 4) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 4 && avg <= 6) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pfthree.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 6 && avg <= 8) {
				iv_pfone.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pftwo.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pfthree.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
				iv_pffour.setImageDrawable(getResources().getDrawable(
						R.drawable.xqz_foursed));
			} else if (avg > 8 && avg <= 10) {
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

		// Number of ratings, shown in parentheses beside the stars.
		if (!StringUtil.isNullWithTrim(on.getGradeTimes())) {
			tv_avgcount.setText("(" + on.getGradeTimes() + ")");
		}

		// Initial tab is the detail fragment; it is not added to the back stack, so Back never
		// returns to an empty frame.
		FragmentDetail fragment_001 = new FragmentDetail();
		Bundle b = new Bundle();
		b.putSerializable(FragmentDetail.TO_DETAIL, on);
		fragment_001.setArguments(b);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_details, fragment_001).commit();
	}

	/**
	 * Loads the course by id and, on a parsable reply, stores it in on and renders it through
	 * setView.
	 */
	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(this, "http://app.courses.example/app/cm/mycourse/loado2ocourse.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// An empty reply leaves on null and the page unfilled without a message; a parsing
				// exception shows the "load failed" toast.
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						on = (OneToOne) util.getObject(util.getJsonObject(),
								null, OneToOne.class);
						if (on != null) {
							setView();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastMaster.popTextToast(
								OneDetailNoBuyActivity.this, "加载失败!");
					}
				}
			}
		}.execute(parameters);
	}

	@Override
	public void onClick(View v) {

		// The transaction and the bundle carrying on are built on every click, even for buttons
		// that need neither; on may still be null if getData has not finished.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Bundle b = new Bundle();
		b.putSerializable(FragmentDetail.TO_DETAIL, on);
		switch (v.getId()) {
		// The two tabs swap text colours and backgrounds so the selected one shows white text;
		// each switch is added to the back stack, so Back returns to the previously shown tab.
		case R.id.tv_jj:
			tv_jj.setTextColor(getResources().getColor(R.color.white));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_normal));
			tv_pinglun.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_focused));
			FragmentDetail fragment_001 = new FragmentDetail();
			fragment_001.setArguments(b);
			fragmentTransaction.replace(R.id.frame_details, fragment_001);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.tv_pinglun:
			tv_jj.setTextColor(getResources().getColor(
					R.color.kc_detail_normal));
			tv_jj.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_focused));
			tv_pinglun
					.setTextColor(getResources().getColor(R.color.white));
			tv_pinglun.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_normal));
			FragmentPinglun fragment_002 = new FragmentPinglun();
			fragment_002.setArguments(b);
			fragmentTransaction.replace(R.id.frame_details, fragment_002);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		// Adding to the cart goes through a buy-status check first; doYzBuyStatusTwo calls
		// doAddCart only when the server allows it.
		case R.id.layout_add:
			if (!StringUtil.isNullWithTrim(id)) {
				doYzBuyStatusTwo(id, "");
			}
			break;
		// Buy now bypasses the cart: a single Cart line with amount "1" and category "O" goes
		// straight to PaymentActivity. The button does nothing until on has loaded.
		case R.id.layou_buynow:
			if (on == null) {
				break;
			}
			List<Cart> list = new ArrayList<Cart>();
			Cart ct = new Cart();
			ct.setId(id);
			ct.setCourseName(on.getCourseName());
			ct.setCourseIcon(on.getCourseIcon());
			ct.setAmount("1");
			ct.setPrice(on.getPrice());
			ct.setCourseCategory("O");
			list.add(ct);
			PaymentActivity.launch(this, list);
			break;
		// Opens the cart only when the buy-status check returns a matching code; unlike
		// layout_add, the id is sent even when blank.
		case R.id.layout_search_cart:
			doYzBuyStatusThree(id, "");
			break;
		}
	}

	/**
	 * 判断能否购买
	 */
	public void doYzBuyStatusOne(String id, String lecturerId) {
		// Sends course category "O", the course id and an empty lecturer id to the buy-status
		// check; the result code decides whether the red marker on the cart button is shown. An
		// empty reply or blank result leaves the marker unchanged.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "O" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "lecturerId", lecturerId });

		new DaldevikTask(this, "http://app.courses.example/app/cm/course/validatebuystatus.do", true) {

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
	 * 判断能否购买 加入购物车
	 */
	public void doYzBuyStatusTwo(String id, String lecturerId) {
		// Same check as doYzBuyStatusOne, but continues to doAddCart only when result is "0"; any
		// other code ends silently.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "O" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "lecturerId", lecturerId });

		new DaldevikTask(this, "http://app.courses.example/app/cm/course/validatebuystatus.do", true) {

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

	/**
	 * 判断能否购买 进入购物车
	 */
	public void doYzBuyStatusThree(String id, String lecturerId) {
		// Same check again; opens CartActivity under the same condition that shows the red marker
		// in doYzBuyStatusOne, and otherwise does nothing.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "O" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "lecturerId", lecturerId });

		new DaldevikTask(this, "http://app.courses.example/app/cm/course/validatebuystatus.do", true) {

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
								CartActivity.launch(OneDetailNoBuyActivity.this);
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
	 * 加入购物车
	 */
	public void doAddCart(String id) {
		// Adds one unit of the course to the server-side cart. Result "Y" shows the red marker and
		// a success toast; any other non-blank result shows the error toast.
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "courseCategory", "O" });
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "amount", "1" });
		new DaldevikTask(this, "http://app.courses.example/app/po/shoppingcard/add.do", true) {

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
							if ("Y".equals(re)) {
								layout_red.setVisibility(View.VISIBLE);
								ToastMaster.popTextToast(
										OneDetailNoBuyActivity.this,
										R.string.cart_add_success);
							} else {
								ToastMaster.popTextToast(
										OneDetailNoBuyActivity.this,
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
	 * 判断能否赞
	 */
	public void getZan(String id) {
		// Asks whether the user has already praised the course: "Y" shows the focused icon, "N"
		// the normal one, and any other value leaves the icon as it is.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "category", "O" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(this, "http://app.courses.example/app/cm/coursepraise/validate.do", true) {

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

	/**
	 * 判断能否赞
	 */
	public void getDoZan(String id) {
		// Uses the same validate endpoint as getZan but acts on the answer: "Y" (already praised)
		// calls doCancalZan and "N" calls doZan, so each click costs two requests and flips the
		// state.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "category", "O" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(this, "http://app.courses.example/app/cm/coursepraise/validate.do", true) {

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
		// Removes the praise; result "1" resets the icon to normal, and any other non-blank result
		// shows the "cancel praise failed" toast.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "category", "O" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(this, "http://app.courses.example/app/cm/coursepraise/remove.do", true) {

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
							if ("1".equals(re)) {
								getTopNavigation().setRightIcon(
										getResources().getDrawable(
												R.drawable.like_normal));
							} else {
								ToastMaster.popTextToast(
										OneDetailNoBuyActivity.this, "取消点赞失败!");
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
		// Adds the praise; result "1" sets the focused icon, and any other non-blank result shows
		// the "praise failed" toast.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "category", "O" });
		parameters.add(new String[] { "courseId", id });
		new DaldevikTask(this, "http://app.courses.example/app/cm/coursepraise/add.do", true) {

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
							if ("1".equals(re)) {
								getTopNavigation().setRightIcon(
										getResources().getDrawable(
												R.drawable.like_focused));
							} else {
								ToastMaster.popTextToast(
										OneDetailNoBuyActivity.this, "点赞失败!");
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
	 * Entry point for other screens; the id becomes the extra that onCreate reads.
	 */
	public static void launch(Context context, String id) {
		Intent intent = new Intent(context, OneDetailNoBuyActivity.class);
		intent.putExtra(From_OTO_ID, id);
		context.startActivity(intent);
	}

}
