/*
 * Fetches cart rows from the shop API, groups them by cpName into an expandable list with a
 * checkbox for each group and each row, and lets the user tick rows to check out or delete them.
 * getData fills list, and setView turns it into four parallel lists: groupArray, childArray,
 * groupCheckBox and childCheckBox. The adapter, the totals and the button handlers all read these
 * lists by the same group and row positions. Only one group can hold ticks at a time, and the
 * price and count labels are recomputed from the tick maps after each change. The re flag, set by
 * broadcasts, switches between checkout mode and an edit mode with amount controls and deletion.
 */
package cn.daldevik.latte.activity.cart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.Cart;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.Group;
import cn.daldevik.latte.utils.GroupContiner;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.main_buy)
public class CartActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_jiesuan;
	private ExpandableListView ex_list;
	private MyExpListAdapter adapter;
	/**
	 * Tick state for each row, indexed [group][row] like childArray; each map holds only the C_CB
	 * key, so a missing entry would unbox null and throw.
	 */
	private List<List<Map<String, Boolean>>> childCheckBox;
	private List<String> groupArray;
	/**
	 * Tick state for each group, parallel to groupArray; each map holds only the G_CB key.
	 */
	private List<Map<String, Boolean>> groupCheckBox;
	/**
	 * Cart rows for each group, in the same order as groupArray; getTotalPrice, onClick and
	 * doDeleteCart reach a row's Cart through the same [i][j] they use in childCheckBox.
	 */
	private List<List<Cart>> childArray;
	/**
	 * The flat list parsed by getData, before setView groups it.
	 */
	private List<Cart> list;
	private static final String G_CB = "G_CB";
	private static final String C_CB = "C_CB";
	private RelativeLayout layout_bottom;
	private TextView tv_jiesuan;
	/**
	 * Scratch field that getTotalPrice resets to zero and refills on every call.
	 */
	private float total;
	/**
	 * True in edit mode; getChildView, the child click handler and the group checkbox read it to
	 * pick which layout and which bottom button to update.
	 */
	private boolean re = false;
	/**
	 * Both messages rebind the adapter so every visible row is rebuilt for the new mode: 1
	 * switches to edit mode and shows the delete button, 2 switches back and shows the checkout
	 * button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ex_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				btn_jiesuan.setVisibility(View.GONE);
				btn_delete.setVisibility(View.VISIBLE);
				break;
			case 2:
				ex_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				btn_jiesuan.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_main);
		initView();
		// The list is empty until the request answers; setView runs later from the request
		// callback.
		getData();
	}

	/**
	 * 编辑/完成 in the top bar, once there are rows, starts EditService or FinishService, as
	 * MainActivity's tv_right and tv_right_finish do; their broadcasts set re and send mHandler 1 or 2.
	 */
	private void registerBoradcastReceiver() {
		// Runs only from setView, so the top-bar button appears only after at least one cart row
		// has loaded.
		getTopNavigation().getRightTxt().setText("编辑");
		getTopNavigation().getRightTxt().setVisibility(View.VISIBLE);
		getTopNavigation().setOnRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses the service from the current mode, so each tap toggles the mode: edit
				// while not editing, finish while editing.
				startService(new Intent(CartActivity.this, re ? FinishService.class : EditService.class));
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("cart_edit_ser");
		filter.addAction("cart_finish_ser");
		registerReceiver(mBroadcastReceiver, filter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than "cart_edit_ser" (the filter also admits "cart_finish_ser")
			// leaves edit mode.
			re = "cart_edit_ser".equals(intent.getAction());
			getTopNavigation().getRightTxt().setText(re ? "完成" : "编辑");
			mHandler.sendEmptyMessage(re ? 1 : 2);
		}
	};

	@Override
	protected void onDestroy() {
		// The receiver is registered only in setView, which also creates the adapter, so a
		// non-null adapter marks that it was registered; unregistering without that would throw.
		if (adapter != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		stopService(new Intent(this, EditService.class));
		stopService(new Intent(this, FinishService.class));
		super.onDestroy();
	}

	public void initView() {
		btn_delete = (Button) findViewById(R.id.btn_delete);
		view_nodata = findViewById(R.id.view_nodata);
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<Cart>>();
		groupCheckBox = new ArrayList<Map<String, Boolean>>();
		childCheckBox = new ArrayList<List<Map<String, Boolean>>>();
		ex_list = (ExpandableListView) findViewById(R.id.ex_list);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		// The alpha value 150 out of 255 makes the bottom bar's background partly see-through.
		layout_bottom.getBackground().setAlpha(150);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		btn_jiesuan = (Button) findViewById(R.id.btn_jiesuan);
		btn_jiesuan.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

	}

	public void getData() {
		// The search request is sent with no parameters.
		List<String[]> parameters = new ArrayList<String[]>(6);
		new DaldevikTask(this, "https://api.shop.example/app/po/shoppingcard/search.do", true) {
			@Override
			public void doNOResult() {
				// A request with no result shows the no-data view in place of the list.
				showView(false);
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// An empty or blank body counts as an empty cart.
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					showView(true);
					list = new ArrayList<Cart>();
					Log.d("sso", "momo:" + result.getContent());
					JsonUtil util = new JsonUtil(result.getContent());
					// A parse failure is only printed; any carts already added stay in list, and
					// with none the no-data view is shown.
					try {
						List<Object> oblist = util.getList("items", Cart.class);
						if (oblist.size() > 0) {
							for (int i = 0; i < oblist.size(); i++) {
								Cart c = (Cart) oblist.get(i);
								list.add(c);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list.size() > 0) {
						setView();
					} else {
						showView(false);
					}
				}
			}
		}.execute(parameters);
	}

	public void setView() {
		// Group.group buckets the carts; each bucket's list becomes one group's rows and its
		// cpName becomes the group title.
		Group g = new Group();
		List<GroupContiner> s = g.group(list);
		List<Cart> newsitems = new ArrayList<Cart>();
		if (s.size() > 0) {
			for (int i = 0; i < s.size(); i++) {
				childArray.add(s.get(i).getMyObjectList());
				groupArray.add(s.get(i).getObjectCpName());
				List<Cart> a = s.get(i).getMyObjectList();
				if (a.size() > 0) {
					for (int j = 0; j < a.size(); j++) {
						Cart b = a.get(j);
						newsitems.add(b);
					}
				}
			}
		}
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (newsitems.size() > 0) {
					for (int j = 0; j < newsitems.size(); j++) {
						if (!list.get(i).getCpName().contains(newsitems.get(j).getCpName())) {
							List<Cart> abc = new ArrayList<Cart>();
							abc.add(list.get(i));
							childArray.add(abc);
							groupArray.add(list.get(i).getCpName());
							break;
						}
					}
				}

			}
		}
		// Builds the tick maps with the same shape as childArray, everything unticked; for
		// example, groups of 2 and 3 rows give two G_CB maps and child lists of 2 and 3 C_CB maps.
		for (int i = 0; i < childArray.size(); i++) {
			Map<String, Boolean> curGB = new HashMap<String, Boolean>();
			curGB.put(G_CB, false);
			groupCheckBox.add(curGB);
			List<Map<String, Boolean>> childCB = new ArrayList<Map<String, Boolean>>();
			for (int j = 0; j < childArray.get(i).size(); j++) {
				Map<String, Boolean> curCB = new HashMap<String, Boolean>();
				curCB.put(C_CB, false);
				childCB.add(curCB);
			}
			childCheckBox.add(childCB);
		}
		// Created only after the tick maps are filled, because getGroupView and getChildView index
		// them for every position they draw.
		adapter = new MyExpListAdapter(this);
		ex_list.setAdapter(adapter);
		registerBoradcastReceiver();
		ex_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				gindex = groupPosition;
				cindex = childPosition;
				// The view's own toggle only changes what is shown; the code below takes the model
				// state before this tap as the source of truth and decides from that.
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_chchoise);
				checkBox.toggle();
				if (!childCheckBox.get(groupPosition).get(childPosition).get(C_CB)) {
					// only one group can hold checked items at a time
					if (groupCheckBox.size() > 0) {
						for (int i = 0; i < groupCheckBox.size(); i++) {
							if (i != groupPosition) {
								groupCheckBox.get(i).put(G_CB, false);
								if (childCheckBox.size() > 0) {
									for (int j = 0; j < childCheckBox.get(i).size(); j++) {
										childCheckBox.get(i).get(j).put(C_CB, false);
									}
								}
							}
						}
					}

					// Counts the ticked rows in this group after ticking the tapped one. When
					// every row is ticked, the group box is ticked too; for example, 3 rows with 2
					// already ticked plus this tap gives count 3 and ticks the group.
					int count = 0;
					childCheckBox.get(groupPosition).get(childPosition).put(C_CB, true);
					for (int i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
						if (childCheckBox.get(groupPosition).get(i).get(C_CB)) {
							count++;
						}
					}
					if (count == childCheckBox.get(groupPosition).size()) {
						groupCheckBox.get(groupPosition).put(G_CB, true);
						for (int j = 0; j < childCheckBox.get(groupPosition).size(); j++) {
						}
					}
				} else {
					// Unticking a row also unticks the group box if it was on; the loop then keeps
					// every other row of that group ticked.
					childCheckBox.get(groupPosition).get(childPosition).put(C_CB, false);
					if (groupCheckBox.get(groupPosition).get(G_CB)) {
						groupCheckBox.get(groupPosition).put(G_CB, false);
						for (int i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
							if (childPosition != i) {
								childCheckBox.get(groupPosition).get(i).put(C_CB, true);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				// The label shows the float sum, so 30 displays as "30.0".
				tv_jiesuan.setText("" + getTotalPrice());
				if (re) {
					btn_jiesuan.setVisibility(View.GONE);
					btn_delete.setVisibility(View.VISIBLE);
					btn_delete.setText("删除" + "(" + getTotalCount() + ")");
				} else {
					btn_jiesuan.setVisibility(View.VISIBLE);
					btn_delete.setVisibility(View.GONE);
					btn_jiesuan.setText("结算" + "(" + getTotalCount() + ")");
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	/**
	 * Starts the cart screen from any context with a plain explicit intent and no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, CartActivity.class);
		context.startActivity(intent);

	}

	/**
	 * True shows the list and the bottom bar and hides the no-data view; false does the reverse.
	 * This parameter hides the field re inside the method.
	 */
	public void showView(boolean re) {
		if (re) {
			view_nodata.setVisibility(View.GONE);
			ex_list.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
		} else {
			view_nodata.setVisibility(View.VISIBLE);
			ex_list.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes one cart entry by sending its id as the "id" parameter; a "Y" result only shows a
	 * toast and leaves the local lists unchanged.
	 */
	public void doDelete(final String id) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(this, "https://api.shop.example/app/po/shoppingcard/remove.do", true) {
			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String return_result = util.getString("result");
						if ("Y".equals(return_result)) {
							ToastMaster.popTextToast(CartActivity.this, "移除");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}

	/**
	 * Sums price times amount over ticked rows; for example, ticked rows of "10"×"3" and "5"×"2"
	 * give 40.0. Float.parseFloat throws on a value that is not a number, so both fields must
	 * parse.
	 */
	public float getTotalPrice() {
		total = 0;
		for (int i = 0; i < childCheckBox.size(); i++) {
			List<Map<String, Boolean>> list = childCheckBox.get(i);
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).get(C_CB)) {
					total += Float.parseFloat(childArray.get(i).get(j).getPrice()) * Float.parseFloat(childArray.get(i).get(j).getAmount());
				}
			}
		}
		return total;
	}

	/**
	 * Counts ticked rows across all groups, using the field count as the running total.
	 */
	public int getTotalCount() {
		count = 0;
		if (childCheckBox.size() > 0) {
			for (int i = 0; i < childCheckBox.size(); i++) {
				if (childCheckBox.get(i).size() > 0) {
					for (int j = 0; j < childCheckBox.get(i).size(); j++) {
						if (childCheckBox.get(i).get(j).get(C_CB)) {
							count += 1;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Sets every row of one group to the same tick state; the group checkbox uses it to tick or
	 * untick a whole group.
	 */
	private void changChildStates(int groupPosition, Boolean isChecked) {
		for (int i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
			childCheckBox.get(groupPosition).get(i).put(C_CB, isChecked);
		}
	}

	public class MyExpListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private final String PRICE = "Price";

		public MyExpListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return groupArray.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childArray.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groupArray.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childArray.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they change whenever rows are removed; hence false.
			return false;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = infalInflater.inflate(R.layout.cart_group_item, null);
			}
			RelativeLayout layout_mo = (RelativeLayout) v.findViewById(R.id.layout_mo);
			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout_price);
			layout_mo.getBackground().setAlpha(120);

			final TextView groupText = (TextView) v.findViewById(R.id.tv_title);
			ImageView iv_jt = (ImageView) v.findViewById(R.id.iv_jt);
			final TextView tv_keshi = (TextView) v.findViewById(R.id.tv_keshi);
			// This lookup goes through the activity's layout, not the row view v.
			TextView view = (TextView) findViewById(R.id.tv_gross);
			// Shows how many rows the group holds, read from childArray.
			tv_keshi.setText("共" + childArray.get(groupPosition).size() + "个课程");
			final CheckBox gCheckBox = (CheckBox) v.findViewById(R.id.cb_grchoise);
			String gname = groupArray.get(groupPosition);
			groupText.setText(gname);

			if (groupCheckBox.get(groupPosition).size() > 0) {
				gCheckBox.setChecked(groupCheckBox.get(groupPosition).get(G_CB));
			}

			// A click listener is used in place of a change listener, so the setChecked call above
			// cannot trigger it. Ticking a group clears every other group and its rows, then all
			// this group's rows follow the new state.
			gCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Boolean isChecked = gCheckBox.isChecked();
					gindex = groupPosition;
					groupCheckBox.get(groupPosition).put(G_CB, isChecked);
					if (groupCheckBox.size() > 0) {
						for (int i = 0; i < groupCheckBox.size(); i++) {
							if (i != groupPosition) {
								if (isChecked) {
									groupCheckBox.get(i).put(G_CB, false);
									if (childCheckBox.size() > 0) {
										for (int j = 0; j < childCheckBox.get(i).size(); j++) {
											childCheckBox.get(i).get(j).put(C_CB, false);
										}
									}
								}
							}
						}
					}
					changChildStates(groupPosition, isChecked);
					notifyDataSetChanged();
					tv_jiesuan.setText("" + getTotalPrice());
					if (re) {
						btn_delete.setText("删除" + "(" + getTotalCount() + ")");
					} else {
						btn_jiesuan.setText("结算" + "(" + getTotalCount() + ")");
					}
				}
			});

			// The arrow drawable follows whether the group is expanded.
			if (isExpanded) {
				iv_jt.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_jttwo));
			} else {
				iv_jt.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_jtone));
			}
			return v;
		}

		@SuppressLint("NewApi")
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
		final	ViewGroup parent) {
			// The holder caches both row layouts, the normal one and the edit one; re chooses
			// which of them is visible each time a row is drawn.
			final Cart item = childArray.get(groupPosition).get(childPosition);
			final ViewHolder holder1;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.cart_child_item, null);
				holder1 = new ViewHolder();
				holder1.layout_momo = (RelativeLayout)convertView.findViewById(R.id.layout_momo);
				holder1.iv_child_fm = (RemoteImageView) convertView.findViewById(R.id.iv_child_fm);
				holder1.cText = (TextView) convertView.findViewById(R.id.tv_child_title);
				holder1.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder1.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder1.checkBox = (CheckBox) convertView.findViewById(R.id.cb_chchoise);
				holder1.layout_momotwo =  (RelativeLayout)convertView.findViewById(R.id.layout_momotwo);
				holder1.checkBoxtwo  =(CheckBox) convertView.findViewById(R.id.cb_chchoise_two);
				holder1.tv_counttwo = (TextView) convertView.findViewById(R.id.tv_count_two);
				holder1.tv_pricetwo = (TextView) convertView.findViewById(R.id.tv_price_two);
				holder1.iv_child_fmtwo = (RemoteImageView) convertView.findViewById(R.id.iv_child_fmtwo);
				holder1.layout_jian = (RelativeLayout)convertView.findViewById(R.id.layout_jian);
				holder1.layout_jia =  (RelativeLayout)convertView.findViewById(R.id.layout_jia);
				holder1.layout_count = (RelativeLayout)convertView.findViewById(R.id.layout_count);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
			}
			
			// Edit mode shows the amount controls and the line price, which is amount times unit
			// price.
			if (re){
				holder1.layout_momo.setVisibility(View.GONE);
				holder1.layout_momotwo.setVisibility(View.VISIBLE);
			holder1.checkBoxtwo.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));
			// Only the categories "L", "O" and "R" set a cover URL, each with its own path; any
			// other category leaves the image view as it was.
			if(!StringUtil.isNullWithTrim(item.getCourseCategory())){
                if("L".equals(item.getCourseCategory())){
                	holder1.iv_child_fmtwo.setImageUrl("https://images.shop.example/lccover/" + item.getCourseIcon());
                }else if("O".equals(item.getCourseCategory())){
                	holder1.iv_child_fmtwo.setImageUrl("https://images.shop.example/occover/" + item.getCourseIcon());
                }else if("R".equals(item.getCourseCategory())){
                	holder1.iv_child_fmtwo.setImageUrl("https://images.shop.example/vccover/" + item.getCourseIcon());
                }
			}
			holder1.layout_jian.getBackground().setAlpha(20);
			holder1.layout_jia.getBackground().setAlpha(20);
			holder1.layout_count.getBackground().setAlpha(30);
			if(childCheckBox.size()>0){
				if(childCheckBox.get(groupPosition).size()>0){
					if(childCheckBox.get(groupPosition).get(childPosition).size()>0){
						holder1.checkBox.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));
					}
				}
			}
			holder1.tv_counttwo.setText(item.getAmount());
			// The amount is parsed back from the text just set, so a non-integer amount throws
			// NumberFormatException here.
			int count = Integer.parseInt(holder1.tv_counttwo.getText().toString());
			// The current amount is stored on the plus control under tag_cart_count.
			holder1.layout_jia.setTag(R.id.tag_cart_count, count);
			final Float price = Float.parseFloat(item.getPrice());
			holder1.tv_pricetwo.setText(""+price*count);
			holder1.layout_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// pj is the unit price, so only the Cart's amount is rewritten. For example,
					// price "10" and amount "3" give amount "4" and the row's "40.0"; the total
					// multiplies them again when rows are ticked.
					int count = Integer.parseInt(item.getAmount());
					Float pj = Float.parseFloat(item.getPrice());
					holder1.tv_counttwo.setText(""+(count+1));
					item.setAmount(""+(count+1));
					holder1.tv_pricetwo.setText(""+pj*(count+1));
				}
			});
			// Lowers the amount by one but never below 1; for example, amount "1" stays unchanged,
			// while amount "3" at price "10" becomes "2" and "20.0".
			holder1.layout_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                   String c = item.getAmount();
                   Float pj = Float.parseFloat(item.getPrice());
                   int count = Integer.parseInt(c);
                   if(count>=2){
                	  holder1.tv_counttwo.setText(""+(count-1));
  					  item.setAmount(""+(count-1));
  					holder1.tv_pricetwo.setText(""+pj*(count-1));
                   }
				}
			});
			}else{
				// Checkout mode shows the name, the unit price and the amount as "X" followed by
				// the number.
				holder1.layout_momo.setVisibility(View.VISIBLE);
				holder1.layout_momotwo.setVisibility(View.GONE);
				if (!StringUtil.isNullWithTrim(item.getCourseName())) {
					holder1.cText.setText(item.getCourseName());
				}
				holder1.tv_price.setText(item.getPrice());
				Log.i(PRICE, item.getPrice());
				holder1.tv_count.setText("X"+item.getAmount());
				holder1.checkBox.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));

				if(!StringUtil.isNullWithTrim(item.getCourseCategory())){
	                if("L".equals(item.getCourseCategory())){
	                	holder1.iv_child_fm.setImageUrl("https://images.shop.example/lccover/" + item.getCourseIcon());
	                }else if("O".equals(item.getCourseCategory())){
	                	holder1.iv_child_fm.setImageUrl("https://images.shop.example/occover/" + item.getCourseIcon());
	                }else if("R".equals(item.getCourseCategory())){
	                	holder1.iv_child_fm.setImageUrl("https://images.shop.example/vccover/" + item.getCourseIcon());
	                }
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Holds the views of one recycled child row, both the checkout layout and the edit layout, so
	 * findViewById runs only once for each inflated row.
	 */
	private static class ViewHolder {
		RelativeLayout layout_momo ;
		RemoteImageView iv_child_fm;
		TextView cText;
		TextView tv_price;
		TextView tv_count;
		CheckBox checkBox;
		CheckBox checkBoxtwo ;
		RelativeLayout layout_momotwo;
		TextView tv_counttwo;
		TextView tv_pricetwo;
		RemoteImageView iv_child_fmtwo;
		RelativeLayout layout_jian;
		RelativeLayout layout_jia;
		RelativeLayout layout_count;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Collects the ticked Carts in group and row order and starts payment only when at least
		// one is ticked.
		case R.id.btn_jiesuan:
			List<Cart> li = new ArrayList<Cart>();
			if (childCheckBox.size() > 0) {
				for (int i = 0; i < childCheckBox.size(); i++) {
					List<Map<String, Boolean>> list = childCheckBox.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).get(C_CB)) {
							li.add(childArray.get(i).get(j));
						}
					}
				}
			}
			if (li.size() > 0) {
				PaymentActivity.launch(this, li);
			}
			break;
		case R.id.btn_delete:
			// Collects the ids of ticked rows and asks for confirmation before any request is
			// sent; with nothing ticked, the tap does nothing.
			if (childCheckBox.size() > 0) {
				List<String> ids = new ArrayList<String>();
				for (int i = 0; i < childCheckBox.size(); i++) {
					if (childCheckBox.get(i).size() > 0) {
						for (int j = 0; j < childCheckBox.get(i).size(); j++) {
							if (childCheckBox.get(i).get(j).get(C_CB)) {
								ids.add(childArray.get(i).get(j).getId());
							}
						}
					}

				}
				if (ids.size() > 0) {
					tip(getResources().getString(R.string.cart_delete_tip), ids);
				}
			}
			break;

		default:
			break;
		}

	}

	private void tip(String catename, final List<String> ids) {
		// The dialog is shown first and then its window's content is replaced by cart_delete_tip,
		// so the confirm and cancel areas are found in that layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		if (dlg != null && !dlg.isShowing()) {
			dlg.show();
		}
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.cart_delete_tip);
		RelativeLayout layout_one = (RelativeLayout) window.findViewById(R.id.layout_one);
		RelativeLayout layout_two = (RelativeLayout) window.findViewById(R.id.layout_two);
		layout_one.getBackground().setAlpha(50);
		layout_two.getBackground().setAlpha(50);
		// The first area confirms: it starts the delete request and closes the dialog. The second
		// area only closes the dialog.
		layout_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doDeleteCart(ids);
				dlg.dismiss();
			}
		});
		layout_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}

	public void doDeleteCart(List<String> list) {
		// Sends one "ids" pair for each selected id, in the same order as the list.
		List<String[]> parameters = new ArrayList<String[]>(list.size());
		for (int i = 0; i < list.size(); i++) {
			parameters.add(new String[] { "ids", list.get(i) });
		}
		new DaldevikTask(this, "https://api.shop.example/app/po/shoppingcard/remove.do", true) {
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
						// A blank result shows no toast; only "Y" counts as success, and any other
						// value shows the error toast.
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								// Local removal looks only at group gindex, the group last ticked (a
								// row or the group box), from its last row back so that a removal
								// shifts no row still to be looked at.
								if ((childCheckBox.size() > gindex)) {
									if (childCheckBox.get(gindex).size() > 0) {
										for (int j = childCheckBox.get(gindex).size() - 1; j >= 0; j--) {
											if (childCheckBox.get(gindex).get(j).get(C_CB)) {
												// Each group map holds only G_CB, so the first test
												// comes down to the group having one row. For
												// example, with 2 ticked rows the loop removes row
												// 1, then finds row 0 alone and removes the whole
												// group.
												if ((groupCheckBox.get(gindex).size() == 1) && (childCheckBox.get(gindex).size() == 1)) {
													groupArray.remove(gindex);
													childArray.remove(gindex);
													childCheckBox.remove(gindex);
													groupCheckBox.remove(gindex);
													break;
												} else if (childCheckBox.get(gindex).size() > 1) {
													childArray.get(gindex).remove(j);
													childCheckBox.get(gindex).remove(j);
												}
											}
										}
									}
								}
								// Rebinding the adapter redraws the changed groups, and both
								// button labels are refreshed from the new tick counts.
								ex_list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								tv_jiesuan.setText("" + getTotalPrice());
								btn_delete.setText("删除" + "(" + getTotalCount() + ")");
								btn_jiesuan.setText("结算" + "(" + getTotalCount() + ")");
								ToastMaster.popTextToast(CartActivity.this, R.string.cart_delete_cart_success);
							} else {
								ToastMaster.popTextToast(CartActivity.this, R.string.cart_delete_cart_err);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}

	public static final String DO_EDIT = "do_edit";
	private int count;
	/**
	 * The index of the last group touched by a row click or a group checkbox; doDeleteCart removes
	 * rows only from this group.
	 */
	private int gindex;
	private int cindex;
	private Button btn_delete;
	private View view_nodata;

}
