/*
 * Shows paged comments for the course passed in the arguments under FragmentIntro.TO_JIANJIE, and
 * lets the user pick a grade and post a comment. initView starts two requests. The search request
 * parses comments with nested replies into the shared list and hands it to KcPlAdapter. The
 * validate request sets isPj and may show an existing score. Pull-to-refresh and a successful post
 * clear the list and reload page 1, while load-more appends the next page while currentpn is below
 * ptotal.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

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

public class FragmentDiscuss extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

	private OpenCl op;

	/**
	 * Both values are taken from each search response and bound the load-more paging.
	 */
	private int currentpn, ptotal;

	/**
	 * Collects Discuss entries across pages and is cleared only before a reload of page 1, so
	 * appending relies on keeping this same instance.
	 */
	private List<Discuss> list;

	/**
	 * Rebuilt for every parsed comment, so each Discuss keeps its own reply list.
	 */
	private List<CourseCommentDetails> detaillist;
	private Discuss pl;
	
	/**
	 * Gates the post button. The validate response sets it true when its result is anything other
	 * than "Y", and it stays false until that response arrives.
	 */
	private boolean isPj=false;

	private TextView tv_count;
	private EditText et_pl;
	private Button btn_pj;
	private ImageView iv_one, iv_two, iv_three, iv_four, iv_five;
	private LinearLayout layout_grade;
	private XListView lv_pl;
	private Handler mHandler;
	
	private KcPlAdapter adapter;
	
	/**
	 * Holds "2", "4", "6", "8" or "10" from the last tapped icon, and stays null until one is
	 * tapped.
	 */
	private String grade;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.record_pinglun, container, false);
		initView(v);
		mHandler = new Handler();
		lv_pl.setXListViewListener(this);
		return v;
	}

	public void initView(View v) {
		Bundle bd = this.getArguments();
		// Without a course that has a non-blank id, no request is sent and the list stays empty.
		if (bd.containsKey(FragmentIntro.TO_JIANJIE)) {
			op = (OpenCl) bd.getSerializable(FragmentIntro.TO_JIANJIE);
			if (op != null) {
				if (!StringUtil.isNullWithTrim(op.getId())) {
					getData(op.getId(), 1, 10);
					getDataYz(op.getId());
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
		// An alpha of 44 out of 255 leaves the input background mostly transparent.
		et_pl.getBackground().setAlpha(44);
		et_pl.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// After each edit, the input's filter is replaced with a new MyTextFilter built from
			// the current text; what it allows is decided inside MyTextFilter.
			public void afterTextChanged(Editable s) {
				et_pl.setFilters(new InputFilter[] { new MyTextFilter(s
						.toString()) });
			}
		});
		// Enabling pull-load is what lets onLoadMore be called.
		lv_pl.setPullLoadEnable(true);
		adapter = new KcPlAdapter(getActivity());
		lv_pl.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sends the course id, category "L", page size and page number to the comment search. The
	 * callback appends to list rather than replacing it, so callers clear list before asking for
	 * page 1.
	 */
	public void getData(String id, int currentPageNum, int recordsPerPage) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "courseCategory", "L" });
		parameters.add(new String[] { "recordsPerPage", "" + recordsPerPage });
		parameters.add(new String[] { "currentPageNum", "" + currentPageNum });

		DaldevikTask task = new DaldevikTask(getActivity(),
				"http://app.courses.example/app/sn/coursecomment/search.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					if (list == null) {
						list = new ArrayList<Discuss>();
					}
					Log.d("sso", "momo:" + result.getContent());

					try {
						JsonUtil ju = new JsonUtil(result.getContent());
						String currentPageNum = ju.getString("currentPageNum");
						String pageTotal = ju.getString("pageTotal");
						String total = ju.getString("total");
						// Paging state is stored before the data array is parsed, so onLoadMore
						// uses the server's page numbers even if parsing the entries fails later.
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);
						try {
							JSONObject jsonObj = new JSONObject(
									result.getContent());
							JSONArray array = jsonObj.getJSONArray("data");
							Log.d("sso", "length 1:" + array.length());
							CourseCommentDetails co;
							// Each getString throws JSONException when its key is absent, which
							// ends the loop through the inner catch while keeping the entries
							// already added.
							for (int i = 0; i < array.length(); i++) {
								pl = new Discuss();
								detaillist = new ArrayList<CourseCommentDetails>();
								String id = array.getJSONObject(i).getString(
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
								pl.setId(id);
								pl.setCourseId(courseId);
								pl.setContent(content);
								pl.setCommentator(commentator);
								pl.setCommentatorIcon(commentatorIcon);
								pl.setCreatedDate(createdDate);

								// getJSONArray throws when the key is absent or not an array, so
								// an entry without courseCommentDetails also ends the loop through
								// the inner catch.
								if (array.getJSONObject(i).getJSONArray(
										"courseCommentDetails") instanceof JSONArray) {
									JSONArray array2 = array.getJSONObject(i)
											.getJSONArray("courseCommentDetails");
									if (array2.length() > 0) {
										for (int j = 0; j < array2.length(); j++) {
											String id2 = array2
													.getJSONObject(j).getString(
															"id");
											String content2 = array2
													.getJSONObject(j)
													.getString("content");
											String commentator2 = array2
													.getJSONObject(j)
													.getString("commentator");
											co = new CourseCommentDetails();
											co.setId(id2);
											co.setContent(content2);
											co.setCommentator(commentator2);
											detaillist.add(co);
										}
									}
								}
								// An entry whose reply array is empty still gets an empty list,
								// not null.
								pl.setCourseCommentDetails(detaillist);
								list.add(pl);
							}

							if (list.size() > 0) {
								// total is the server's total across all pages, not list.size().
								tv_count.setText("共有" + total + "条评论");
							} else {
								tv_count.setText("共有0条评论");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after the inner catch, so a partly parsed page is still shown;
						// the list view is hidden only when nothing has been collected.
						if (list.size() > 0) {
							showView(true);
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
	 * Asks the validate endpoint about the course. A "Y" result clears isPj and shows the score in
	 * "object" when it is non-blank. Any other non-blank result sets isPj, and a blank result
	 * leaves isPj as it was. The grade row is enabled in both non-blank cases.
	 */
	public void getDataYz(String id) {
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "courseCategory", "L" });

		DaldevikTask task = new DaldevikTask(getActivity(),
				"http://app.courses.example/app/sn/coursecomment/validate.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil ju = new JsonUtil(result.getContent());
						String re = ju.getString("result");
						String ob = ju.getString("object");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								isPj=false;
								if (!StringUtil.isNullWithTrim(ob)) {
									showPf(ob);
								}
								layout_grade.setEnabled(true);
							} else {
								isPj=true;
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
	 * Fills icons at two points each, rounding up: 5.5 falls in (4,6] and fills three, while 0,
	 * negative scores and scores above 10 fill none. Only filled images are set here; icons past
	 * the band keep their current image.
	 */
	public void showPf(String pf){
		float grade = Float.parseFloat(pf);
		if (grade>0&&grade<=2) {
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
		}else if (grade>2&&grade<=4) {
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
		}else if (grade>4&&grade<=6) {
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
		}else if (grade>6&&grade<=8) {
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
		}else if (grade>8&&grade<=10) {
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
		}
	}

	/**
	 * Posts the content and grade to the add endpoint. Result "1" sets the input to a single
	 * space, hides the grade row, reloads page 1 and hides the keyboard. Result "0" shows a
	 * failure toast, and any other result does nothing. doNOResult also shows a failure toast.
	 */
	public void doPingLun(String id, String content, String grade) {
		List<String[]> parameters = new ArrayList<String[]>(4);
		parameters.add(new String[] { "courseId", id });
		parameters.add(new String[] { "courseCategory", "L" });
		parameters.add(new String[] { "content", content });
		parameters.add(new String[] { "grade", grade });

		DaldevikTask task = new DaldevikTask(getActivity(),
				"http://app.courses.example/app/sn/coursecomment/add.do", true) {

			@Override
			public void doNOResult() {
				ToastMaster.popTextToast(getActivity(), "评论失败");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					Log.d("sso", "momo:" + result.getContent());

					JsonUtil ju;
					try {
						ju = new JsonUtil(result.getContent());

						String re = ju.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re)) {
								et_pl.setText(" ");
								ToastMaster.popTextToast(getActivity(), "评论成功");
								// Nothing in this class makes the grade row visible again after
								// this.
								layout_grade.setVisibility(View.GONE);
								if (list != null) {
									list.clear();
								}
								// list is cleared first because getData appends; without that,
								// page 1 would be added after the old entries.
								getData(op.getId(), 1, 10);
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												getActivity().INPUT_METHOD_SERVICE);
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
		if (re) {
			lv_pl.setVisibility(View.VISIBLE);
		} else {
			lv_pl.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops both the refresh and load-more indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		lv_pl.stopRefresh();
		lv_pl.stopLoadMore();
		lv_pl.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Reloads after a 2000 ms delay. The clear must come before getData, since the callback
		// appends to the same list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (list != null) {
					list.clear();
				}
				getData(op.getId(), 1, 10);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: after the first response with pageTotal 3, currentpn is 1, so this asks
				// for page 2. Once currentpn reaches 3, the footer is removed instead. The
				// response then overwrites currentpn with the server's value.
				if (currentpn < ptotal) {
					currentpn++;
					getData(op.getId(), currentpn, 10);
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
		// Icon i sets grade to 2·i, fills icons 1 to i and resets the rest. These values fall on
		// the upper edges of showPf's bands, so a stored "6" also shows three icons there.
		switch (v.getId()) {
		case R.id.iv_one:
			grade="2";
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			break;
		case R.id.iv_two:
			grade="4";
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			break;
		case R.id.iv_three:
			grade="6";
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			break;
		case R.id.iv_four:
			grade="8";
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_normal));
			break;
		case R.id.iv_five:
			grade="10";
			iv_one.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_two.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_three.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_four.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			iv_five.setImageDrawable(getResources().getDrawable(R.drawable.dqz_foursed));
			break;
			
		// Posting needs isPj, a course and non-blank trimmed text. Blank text shows a toast, and
		// when isPj is false the tap does nothing. grade is sent as it stands, even if no icon was
		// tapped.
		case R.id.btn_pj:
			if (isPj&&op!=null) {
				if (!StringUtil.isNullWithTrim(op.getId())&&!StringUtil.isNullWithTrim(et_pl.getText().toString().trim())) {
					doPingLun(op.getId(), et_pl.getText().toString().trim(),grade);
				}else {
					ToastMaster.popTextToast(getActivity(),"评论不能为空");
				}
				
			}
			break;
		default:
			break;
		}
	}
}
