/*
 * Shows the comments for one recorded course and lets the user grade it and post a new comment. On
 * view creation it reads the course from the arguments bundle under the key FragmentIntro defines,
 * then starts two requests: one fetches the first page of ten comments, which are parsed into
 * Discuss objects and handed to the adapter, and the other returns a result that sets isPj and may
 * light the five grade icons. Pull-to-refresh and load-more repeat the fetch after a two-second
 * delay, sharing the accumulated list and the page counters. Tapping an icon picks a grade from 2
 * to 10, and the submit button posts that grade with the typed text, reloading page one on
 * success.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.KcPlAdapter;
import cn.daldevik.latte.entity.CourseCommentDetails;
import cn.daldevik.latte.entity.Discuss;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.MyTextFilter;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDiscuss extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {
	/**
	 * Set only by the validation response: false for result "Y", true for any other non-blank
	 * result; the submit button does nothing while it is false.
	 */
	private boolean isPj = false;
	/**
	 * Page number and page count from the last fetch response; onLoadMore asks for the next page
	 * only while currentpn is below ptotal.
	 */
	private int currentpn;
	private int ptotal;
	/**
	 * Course taken from the arguments; its id drives every request, and it must be non-null before
	 * a refresh, a load-more or a successful post dereferences it.
	 */
	private OpenCl re;
	/**
	 * Comments shown in the adapter; created on the first non-blank response, appended to by every
	 * fetch and cleared before each page-one reload, so loaded pages accumulate in order.
	 */
	private List<Discuss> list;
	/**
	 * Scratch fields reused while parsing; each loop iteration assigns a fresh Discuss and reply
	 * list, so earlier items keep their own objects.
	 */
	private Discuss pl;
	private List<CourseCommentDetails> detaillist;
	private MyTextFilter textFilter;
	private TextView tv_count;
	private XListView lv_pl;
	private Button btn_pj;
	private EditText et_pl;
	private ImageView iv_one, iv_two, iv_three, iv_four, iv_five;
	/**
	 * Grade sent with a new comment, "2" to "10" in steps of two according to the icon tapped;
	 * null until an icon is tapped.
	 */
	private String grade;
	private LinearLayout layout_grade;
	private KcPlAdapter adapter;
	/**
	 * Created in onCreateView after initView; only the refresh and load-more callbacks use it.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.record_pinglun, container, false);
		initView(v);
		mHandler = new Handler();
		// Registers this fragment for the list's pull-to-refresh and load-more callbacks.
		lv_pl.setXListViewListener(this);
		return v;
	}

	public void initView(View v) {
		// The arguments bundle must be set before the view is created; a missing bundle fails at
		// containsKey.
		Bundle bd = getArguments();
		if (bd.containsKey(FragmentIntro.TO_JIANJIE)) {
			re = (OpenCl) bd.getSerializable(FragmentIntro.TO_JIANJIE);
			if (re != null) {
				if (!StringUtil.isNullWithTrim(re.getId())) {
					// Both requests start before tv_count, lv_pl, layout_grade and the adapter are
					// looked up below, and their callbacks use those fields, so the callbacks must
					// not run before this method returns.
					getData(re.getId(), 1, 10);
					getDataYz(re.getId());
				}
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

		et_pl.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After every edit, the input's filters are replaced with a fresh MyTextFilter
				// built from the current text.
				et_pl.setFilters(new InputFilter[] { new MyTextFilter(s
						.toString()) });
			}
		});
		// Enables the footer whose pull triggers onLoadMore.
		lv_pl.setPullLoadEnable(true);
		adapter = new KcPlAdapter(getActivity());
		lv_pl.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Fetches one page of comments and appends it to list, so a caller that wants a fresh view
	 * must clear list first; every caller here starts at page 1 with ten per page.
	 */
	public void getData(String id, int currentPageNum, int recordsPerPage) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "courseCategory", "R" });
		parameters.add(new String[] { "recordsPerPage", "" + recordsPerPage });
		parameters.add(new String[] { "currentPageNum", "" + currentPageNum });
		DaldevikTask task = new DaldevikTask(getActivity(), "http://app.example/app/sn/coursecomment/search.do", true) {
			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// A blank body leaves list and all views unchanged.
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					if (list == null) {
						list = new ArrayList<Discuss>();
					}
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						String currentPageNum = util
								.getString("currentPageNum");
						String pageTotal = util.getString("pageTotal");
						String total = util.getString("total");
						// Non-numeric paging values make parseInt throw NumberFormatException,
						// which neither JSONException handler catches.
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);

						try {
							JSONObject object = new JSONObject(
									result.getContent());
							// The body is parsed a second time as a JSONObject to walk the data
							// array.
							JSONArray array = object.getJSONArray("data");
							Log.d("sso", "length 1:" + array.length());
							for (int i = 0; i < array.length(); i++) {
								pl = new Discuss();
								// each comment keeps its own replies
								detaillist = new ArrayList<CourseCommentDetails>();
								String ids = array.getJSONObject(i).getString(
										"id");
								String courseId = array.getJSONObject(i)
										.getString("courseId");
								String content = array.getJSONObject(i)
										.getString("content");
								String commentator = array.getJSONObject(i)
										.getString("commentator");
								String commentatorIcon = array.getJSONObject(i)
										.getString("commentatorIcon");
								String createdDate = array.getJSONObject(i)
										.getString("createdDate");
								pl.setId(ids);
								pl.setCourseId(courseId);
								pl.setContent(content);
								pl.setCommentator(commentator);
								pl.setCommentatorIcon(commentatorIcon);
								pl.setCreatedDate(createdDate);
								// getJSONArray throws JSONException if the key is missing or not
								// an array; the inner catch then ends the loop, keeping the
								// comments already added.
								if (array.getJSONObject(i).getJSONArray(
										"courseCommentDetails") instanceof JSONArray) {
									JSONArray array2 = array.getJSONObject(i)
											.getJSONArray(
													"courseCommentDetails");
									if (array2.length() > 0) {
										for (int j = 0; j < array2.length(); j++) {
											String did = array2.getJSONObject(j)
													.getString("id");
											String content2 = array2
													.getJSONObject(j).getString(
															"content");
											String commentator2 = array2
													.getJSONObject(j)
													.getString("commentator");
											CourseCommentDetails co = new CourseCommentDetails();
											co.setId(did);
											co.setContent(content2);
											co.setCommentator(commentator2);
											detaillist.add(co);
										}
									}
								}
								pl.setCourseCommentDetails(detaillist);
								list.add(pl);
							}
							// The label shows the server's total rather than list.size(); for
							// example, after two pages list holds 20 items while the label still
							// reports the full total.
							if (list.size() > 0) {
								tv_count.setText("共有" + total + "条评论");
							} else {
								tv_count.setText("共有0条评论");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even if the inner parse failed, so a partial page is still shown;
						// an empty list hides the list view.
						if (list.size() > 0) {
							showView(true);
							// Hands the shared list instance to the adapter after each page.
							adapter.setList(list);
						} else {
							showView(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		};
		task.execute(parameters);
	}

	/**
	 * Asks whether the course can be graded; result "Y" clears isPj and, if the object field is
	 * non-blank, lights the icons for that average through showPf.
	 */
	public void getDataYz(String id) {
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "courseCategory", "R" });
		DaldevikTask task = new DaldevikTask(getActivity(), "http://app.example/app/sn/coursecomment/validate.do", true) {
			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						// This local re shadows the course field inside the callback.
						String re = util.getString("result");
						String ob = util.getString("object");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								isPj = false;
								if (!StringUtil.isNullWithTrim(ob)) {
									showPf(ob);
								}
								// Both branches enable the grade layout; only isPj differs.
								layout_grade.setEnabled(true);
							} else {
								isPj = true;
								layout_grade.setEnabled(true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.execute(parameters);

	}

	/**
	 * Lights one icon per two points of the average, rounding up: 0.5 lights one, 7 lights four
	 * and 10 lights five. Values at or below 0 or above 10 change nothing, icons are only ever set
	 * lit here and never reset, and a non-numeric string throws NumberFormatException.
	 */
	public void showPf(String pf) {
		float avg = Float.parseFloat(pf);
		if (avg > 0 && avg <= 2) {
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
		} else if (avg > 2 && avg <= 4) {
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
		} else if (avg > 4 && avg <= 6) {
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
		} else if (avg > 6 && avg <= 8) {
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
		} else if (avg > 8 && avg <= 10) {
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_five.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
		}

	}

	/**
	 * Posts the comment with the chosen grade; the grade is still null if no icon was tapped.
	 */
	public void doPingLun(String id, String content, String grade) {
		List<String[]> parameters = new ArrayList<String[]>(4);
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "courseCategory", "R" });
		parameters.add(new String[] { "content", content });
		parameters.add(new String[] { "grade", grade });
		DaldevikTask task = new DaldevikTask(getActivity(), "http://app.example/app/sn/coursecomment/add.do", true) {
			@Override
			public void doNOResult() {
				ToastMaster.popTextToast(getActivity(), "评论失败");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							// "1" means posted: the grade row is hidden, list is cleared and page
							// one is refetched so the new comment appears. "0" shows a failure
							// toast, and any other value does nothing.
							if ("1".equals(re)) {
								ToastMaster.popTextToast(getActivity(), "评论成功");
								layout_grade.setVisibility(View.GONE);
								if (list != null) {
									list.clear();
								}
								// Needs FragmentDiscuss.this because the callback's local re holds
								// the result string.
								getData(FragmentDiscuss.this.re.getId(), 1, 10);

								et_pl.setText(" ");
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										et_pl.getWindowToken(), 0); // 强制隐藏键盘
							} else if ("0".equals(re)) {
								ToastMaster.popTextToast(getActivity(), "评论失败。");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.execute(parameters);

	}

	public void showView(boolean re) {
		if (re == true) {
			lv_pl.setVisibility(View.VISIBLE);
		} else {
			lv_pl.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends both pull indicators and labels the refresh time "just now".
	 */
	private void onLoad() {
		lv_pl.stopRefresh();
		lv_pl.stopLoadMore();
		lv_pl.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After two seconds, clears list and refetches page one; onLoad runs right after getData
		// is called.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (list != null) {
					list.clear();
				}
				getData(re.getId(), 1, 10);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 of 3 loaded, currentpn becomes 3 and page 3 is appended;
				// once currentpn equals ptotal the footer is hidden instead.
				if (currentpn < ptotal) {
					currentpn++;
					getData(re.getId(), currentpn, 10);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					lv_pl.DisFooterView();
				}

			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		// Icons one to five set grade to 2, 4, 6, 8 or 10 and light that many icons from the left,
		// dimming the rest.
		switch (v.getId()) {
		case R.id.iv_one:
			grade = "2";
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			iv_five.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			break;
		case R.id.iv_two:
			grade = "4";
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			iv_five.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			break;
		case R.id.iv_three:
			grade = "6";
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			iv_five.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			break;
		case R.id.iv_four:
			grade = "8";
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_five.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_normal));
			break;
		case R.id.iv_five:
			grade = "10";
			iv_one.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			iv_five.setImageDrawable(getResources().getDrawable(
					R.drawable.dqz_foursed));
			break;

		case R.id.btn_pj: // 如果未评论过，可以评论
			// Submission stays blocked until the validation response has set isPj to true.
			if (isPj == false) {
				return;
			}

			if(re != null){
				// A blank course id or blank trimmed text shows an "empty comment" toast; a null
				// course skips submission with no message.
				if (StringUtil.isNullWithTrim(re.getId()) || StringUtil.isNullWithTrim(et_pl.getText().toString().trim())) {
					ToastMaster.popTextToast(getActivity(), "评论不能为空");
					return;
				}
				doPingLun(re.getId(), et_pl.getText().toString().trim(), grade);
			}
			break;
		}
	}

}
