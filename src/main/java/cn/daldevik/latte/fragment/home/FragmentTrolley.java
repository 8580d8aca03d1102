/*
 * Shows a shopping cart as an expandable list of carts grouped by name, lets the user select items
 * within one group, and then pays for or deletes that selection. getData fetches the cart from the
 * server. setView splits it into index-parallel lists of group titles, child carts and
 * checkbox-state maps, which MyExpListAdapter renders directly. Click handlers on children and
 * group checkboxes change the checkbox maps, then recompute the total price and count shown in the
 * bottom bar. Edit mode is switched by broadcasts that set isEditing and post to mHandler, which
 * reattaches the adapter so rows redraw with quantity steppers or with read-only details.
 */
package cn.daldevik.latte.fragment.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import cn.daldevik.latte.activity.cart.PaymentActivity;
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

/**
 * Also acts as the click listener for the bottom bar's checkout and delete buttons, which initView
 * registers with this fragment.
 */
public class FragmentTrolley extends Fragment implements View.OnClickListener {
    public static final String DO_EDIT = "do_edit";
    /**
     * Receives the edit and finish actions while the fragment is resumed; it only flips isEditing
     * and leaves the redraw to mHandler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        //当接收到广播的时候
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cart_edit_ser")) {
                isEditing = true;
                // isEditing is set before the message is posted, so when mHandler rebuilds the
                // rows, getChildView already sees the new mode.
                mHandler.sendEmptyMessage(1);
            } else if (action.equals("cart_finish_ser")) {
                isEditing = false;
                mHandler.sendEmptyMessage(2);
            }
        }
    };
    private ExpandableListView ex_list;
    /**
     * Group titles. Index i here matches index i in childArray, groupCheckBox and childCheckBox,
     * so every add or remove must touch all four together.
     */
    private List<String> groupArray;// 组列表
    private List<List<Cart>> childArray;// 子列表
    /**
     * One map per group holding a single G_CB flag, true when the whole group is selected.
     */
    private List<Map<String, Boolean>> groupCheckBox;
    /**
     * Per group, one map per child holding a single C_CB flag. These flags are the selection that
     * price, count, checkout and delete all read.
     */
    private List<List<Map<String, Boolean>>> childCheckBox;
    private Button btn_jiesuan, btn_delete;
    private TextView tv_jiesuan;
    private MyExpListAdapter adapter;
    /**
     * Last results of getTotalCount and getTotalPrice; both are overwritten on every call.
     */
    private int count;
    private float total;
    private RelativeLayout layout_bottom;
    private View view_nodata;
    /**
     * Flat cart list parsed by getData and used as the input to setView's grouping.
     */
    private List<Cart> list;
    /**
     * gindex is the group that doDeleteCart removes from; it is set by a child click and by
     * checking a group checkbox. cindex records the clicked child.
     */
    private int gindex, cindex;
    /**
     * Keys for the single entry in each checkbox-state map.
     */
    private static final String G_CB = "G_CB";
    private static final String C_CB = "C_CB";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, but onCreateView still runs
        // again, so initView resets the lists and getData fetches anew.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_main, container, false);
        // initView must run first because it creates the empty lists that the getData callback
        // fills through setView.
        initView(view);
        getData();
        return view;
    }

    @SuppressLint("NewApi")
    public void initView(View v) {
        btn_delete = (Button) v.findViewById(R.id.btn_delete);
        view_nodata = v.findViewById(R.id.view_nodata);
        // Fresh lists on each view creation; setView only appends, so it relies on them being
        // empty here.
        groupArray = new ArrayList<>();
        childArray = new ArrayList<>();
        groupCheckBox = new ArrayList<>();
        childCheckBox = new ArrayList<>();
        ex_list = (ExpandableListView) v.findViewById(R.id.ex_list);
        // Alpha 0.9 makes the list slightly translucent; the bottom bar background is set to 150
        // on the drawable alpha scale of 0 to 255.
        ex_list.setAlpha((float) 0.9);
        layout_bottom = (RelativeLayout) v.findViewById(R.id.layout_bottom);
        layout_bottom.getBackground().setAlpha(150);
        tv_jiesuan = (TextView) v.findViewById(R.id.tv_jiesuan);
        btn_jiesuan = (Button) v.findViewById(R.id.btn_jiesuan);
        btn_jiesuan.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    /**
     * Registers for both edit-mode actions. Paired with onResume and onPause, so the receiver is
     * active only while the fragment is in front.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cart_edit_ser");
        myIntentFilter.addAction("cart_finish_ser");
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void unregisterBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so that exception is caught to keep onPause from failing in that case.
        try
        {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }catch (IllegalArgumentException e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBoradcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();
    }

    /**
     * True while the cart is in edit mode. Set only by the broadcast receiver, and read when rows
     * are bound and when the bottom buttons are relabelled.
     */
    private boolean isEditing = false;

    /**
     * Fetches the cart with no parameters. An empty or blank body, or an empty parsed list, shows
     * the no-data view; otherwise the items are parsed into list and handed to setView.
     */
    public void getData() {
        List<String[]> parameters = new ArrayList<String[]>(6);
        new DaldevikTask(getActivity(), "http://app.shop.example/app/po/shoppingcard/search.do", true) {
            @Override
            public void doNOResult() {
                // 没有结果
                showView(false);
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                    showView(false);
                } else {
                    showView(true);
                    list = new ArrayList<Cart>();
                    Log.d("sso", "momo:" + result.getContent());
                    JsonUtil util = new JsonUtil(result.getContent());
                    // A parse failure is only logged. list keeps whatever was added before the
                    // exception, and the size check below decides which view is shown.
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

    /**
     * Builds the four parallel structures from list. Group.group forms the named groups; then any
     * item whose cpName contains none of the grouped items' cpName values becomes its own one-item
     * group. Example: grouped items named A and a loose item named B give groups A and B, while a
     * loose item named AB counts as grouped because contains matches A. When the grouping yields
     * no items at all, the second pass adds nothing.
     */
    public void setView() {
        Group g = new Group();
        List<GroupContiner> s = g.group(list);
        List<Cart> newsitems = new ArrayList<>();
        int i;
        if (s.size() > 0) {
            for (i = 0; i < s.size(); i++) {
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
            for (i = 0; i < list.size(); i++) {
                if (newsitems.size() > 0) {
                    boolean grouped = false;
                    for (int j = 0; j < newsitems.size(); j++) {
                        if (list.get(i).getCpName().contains(newsitems.get(j).getCpName())) {
                            grouped = true;
                            break;
                        }
                    }
                    if (!grouped) {
                        List<Cart> abc = new ArrayList<>();
                        abc.add(list.get(i));
                        childArray.add(abc);
                        groupArray.add(list.get(i).getCpName());
                    }
                }
            }
        }
        // Every group and child starts unselected. One state map is created per group and per
        // child, so the sizes match childArray exactly.
        for (i = 0; i < childArray.size(); i++) {
            Map<String, Boolean> curGB = new HashMap<String, Boolean>();
            curGB.put(G_CB, false);
            groupCheckBox.add(curGB);
            List<Map<String, Boolean>> childCB = new ArrayList<>();
            for (int j = 0; j < childArray.get(i).size(); j++) {
                Map<String, Boolean> curCB = new HashMap<String, Boolean>();
                curCB.put(C_CB, false);
                childCB.add(curCB);
            }
            childCheckBox.add(childCB);
        }

        // The adapter is created only after the lists are complete; mHandler checks for a null
        // adapter for the case where no data ever arrived.
        adapter = new MyExpListAdapter(getActivity());
        ex_list.setAdapter(adapter);
        ex_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Log.e("被点击", "1111111111111setOnChildClickListener被调用！！");
                gindex = groupPosition;
                cindex = childPosition;
                // The row's checkbox is toggled only visually here. The stored C_CB flag below is
                // what counts, and notifyDataSetChanged redraws from it.
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_chchoise);
                checkBox.toggle();
                // Selecting a child: every other group and its children are cleared first, so the
                // selection never spans two groups. If all children of this group end up checked,
                // the group flag is set too. Example: with three children, two already checked,
                // clicking the third makes count 3, equal to the size, so G_CB becomes true.
                if (!childCheckBox.get(groupPosition).get(childPosition).get(C_CB)) {
                    int count = 0, i;
                    // 将其他的分组全部设置为false
                    if (groupCheckBox.size() > 0) {
                        for (i = 0; i < groupCheckBox.size(); i++) {
                            if (i != groupPosition) {
                                groupCheckBox.get(i).put(G_CB, false);
                                // 子目录全部设置为false
                                if (childCheckBox.size() > 0) {
                                    for (int j = 0; j < childCheckBox.get(i).size(); j++) {
                                        childCheckBox.get(i).get(j).put(C_CB, false);
                                    }
                                }
                            }
                        }
                    }
                    childCheckBox.get(groupPosition).get(childPosition).put(C_CB, true);
                    for (i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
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
                    // Deselecting a child. If the group flag was set, it is cleared and every
                    // other child of the group is set true, so the group goes from fully to partly
                    // selected.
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
                // After any change, the list, the total price label and the button label are
                // refreshed. Which button is visible follows isEditing, and its label carries the
                // count of checked children.
                adapter.notifyDataSetChanged();
                tv_jiesuan.setText(getTotalPrice() + "");
                if (FragmentTrolley.this.isEditing) {
                    btn_jiesuan.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_delete.setText("删除(" + getTotalCount() + ")");
                } else {
                    btn_jiesuan.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.GONE);
                    btn_jiesuan.setText("结算(" + getTotalCount() + ")");
                }
                // Returning false tells ExpandableListView the click was not consumed, so its
                // default child-click handling still runs.
                return false;
            }

        });
    }

    /**
     * true shows the list and bottom bar and hides the no-data view; false does the reverse.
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
     * Sends one id under the key id to the remove endpoint; neither callback changes the local
     * lists.
     */
    public void doDelete(String id) {
        List<String[]> parameters = new ArrayList<String[]>(6);
        parameters.add(new String[]{"id", id});
        new DaldevikTask(getActivity(), "http://app.shop.example/app/po/shoppingcard/remove.do", true) {
            @Override
            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;
                if (StringUtil.isNullWithTrim(result.getContent())) {
                }
            }
        }.execute(parameters);
    }

    /**
     * Sums price times amount over the checked children, parsing both strings as floats; a
     * non-numeric value throws NumberFormatException. Example: one checked item priced 12.5 with
     * amount 2 and another priced 3 with amount 1 give 28.0.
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
     * Counts checked children across all groups; the result feeds the button labels.
     */
    public int getTotalCount() {
        count = 0;
        if (childCheckBox.size() > 0) {
            for (int i = 0; i < childCheckBox.size(); i++) {
                if (childCheckBox.get(i).size() > 0) {
                    for (int j = 0; j < childCheckBox.get(i).size(); j++) {
                        if (childCheckBox.get(i).get(j).get(C_CB)) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Sets every child of one group to the given state; the group flag itself is set by the
     * caller.
     */
    private void changChildStates(int groupPosition, Boolean isChecked) {
        for (int i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
            childCheckBox.get(groupPosition).get(i).put(C_CB, isChecked);
        }
    }

    /**
     * ExpandableListView适配器
     *
     */
    public class MyExpListAdapter extends BaseExpandableListAdapter {

        private Context context;

        /**
         * Reads the fragment's lists directly rather than copies, so any change to them must be
         * followed by notifyDataSetChanged or a new setAdapter.
         */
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

        /**
         * Ids are plain positions and hasStableIds returns false, so rows are rebound by position
         * after any change.
         */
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
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @SuppressLint("NewApi")
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Reuses convertView when given. Each bind rewrites the texts, the checkbox state and
            // the click listener, so a recycled row does not keep another group's values.
            View v = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.cart_group_item, null);
            }
            RelativeLayout layout_mo = (RelativeLayout) v.findViewById(R.id.layout_mo);
            layout_mo.getBackground().setAlpha(120);
            TextView groupText = (TextView) v.findViewById(R.id.tv_title);
            ImageView iv_jt = (ImageView) v.findViewById(R.id.iv_jt);
            TextView tv_keshi = (TextView) v.findViewById(R.id.tv_keshi);
            // The label shows the number of children in this group.
            tv_keshi.setText("共" + childArray.get(groupPosition).size() + "个课程");
            final CheckBox gCheckBox = (CheckBox) v.findViewById(R.id.cb_grchoise);
            String gname = groupArray.get(groupPosition);
            groupText.setText(gname);
            // setView puts G_CB into every group map, so this guard only matters if a map were
            // empty.
            if (groupCheckBox.get(groupPosition).size() > 0) {
                gCheckBox.setChecked(groupCheckBox.get(groupPosition).get(G_CB));
            }
            // 组的点击事件
            gCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果全选上，则把子节点全部选中！否则子节点全部清空
                    Boolean isChecked = gCheckBox.isChecked();
                    // 设置当前组节点的选择属性
                    groupCheckBox.get(groupPosition).put(G_CB, isChecked);
                    // Checking a group selects all its children and clears every other group along
                    // with its children; unchecking clears only this group's children. gindex
                    // changes only on checking, so a later delete targets this group.
                    if (isChecked) {
                        gindex = groupPosition;
                    }
                    // 选中时将其他的分组全部设置为false
                    if (groupCheckBox.size() > 0) {
                        for (int i = 0; i < groupCheckBox.size(); i++) {
                            if (i != groupPosition) {
                                if (isChecked) {
                                    groupCheckBox.get(i).put(G_CB, false);
                                    // 子目录全部设置为false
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
                    MyExpListAdapter.this.notifyDataSetChanged();
                    tv_jiesuan.setText(getTotalPrice() + "");
                    // Only the label of the button for the current mode is updated; visibility is
                    // left unchanged.
                    if (FragmentTrolley.this.isEditing) {
                        btn_delete.setText("删除(" + getTotalCount() + ")");
                    } else {
                        btn_jiesuan.setText("结算(" + getTotalCount() + ")");
                    }
                }
            });
            // The arrow drawable follows the group's expanded state on every bind.
            if (isExpanded) {// true: expanded, false: collapsed
                iv_jt.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_jttwo));
            } else {
                iv_jt.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_jtone));
            }
            return v;
        }

        @SuppressLint("NewApi")
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Each child row holds two layouts, layout_momo for browsing and layout_momotwo for
            // editing with quantity controls; isEditing picks the visible one on every bind.
            final Cart item = childArray.get(groupPosition).get(childPosition);
            final ViewHolder holder;
            // ViewHolder keeps the looked-up views on the row's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                // 缓存convertView
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cart_child_item, null);
                holder = new ViewHolder();
                holder.layout_momo = (RelativeLayout) convertView.findViewById(R.id.layout_momo);

                holder.iv_child_fm = (RemoteImageView) convertView.findViewById(R.id.iv_child_fm);
                holder.cText = (TextView) convertView.findViewById(R.id.tv_child_title);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_chchoise);

                holder.layout_momotwo = (RelativeLayout) convertView.findViewById(R.id.layout_momotwo);
                holder.checkBoxtwo = (CheckBox) convertView.findViewById(R.id.cb_chchoise_two);
                holder.tv_counttwo = (TextView) convertView.findViewById(R.id.tv_count_two);
                holder.tv_pricetwo = (TextView) convertView.findViewById(R.id.tv_price_two);
                holder.iv_child_fmtwo = (RemoteImageView) convertView.findViewById(R.id.iv_child_fmtwo);
                holder.layout_jian = (RelativeLayout) convertView.findViewById(R.id.layout_jian);
                holder.layout_jia = (RelativeLayout) convertView.findViewById(R.id.layout_jia);
                holder.layout_count = (RelativeLayout) convertView.findViewById(R.id.layout_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isEditing) {
                holder.layout_momo.setVisibility(View.GONE);
                holder.layout_momotwo.setVisibility(View.VISIBLE);
                holder.checkBoxtwo.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));
                // The item's category code picks the cover-image path prefix; a blank or unlisted
                // code sets no image.
                if (!StringUtil.isNullWithTrim(item.getCourseCategory())) {
                    if ("L".equals(item.getCourseCategory())) {
                        holder.iv_child_fmtwo.setImageUrl("http://dss.shop.example/lccover/" + item.getCourseIcon());
                    } else if ("O".equals(item.getCourseCategory())) {
                        holder.iv_child_fmtwo.setImageUrl("http://dss.shop.example/occover/" + item.getCourseIcon());
                    } else if ("R".equals(item.getCourseCategory())) {
                        holder.iv_child_fmtwo.setImageUrl("http://dss.shop.example/vccover/" + item.getCourseIcon());
                    }
                }
                holder.layout_jian.getBackground().setAlpha(20);
                holder.layout_jia.getBackground().setAlpha(20);
                holder.layout_count.getBackground().setAlpha(30);
                // Reads the stored flag only when the group, child and map all have entries.
                if (childCheckBox.size() > 0 && childCheckBox.get(groupPosition).size() > 0 && childCheckBox.get(groupPosition).get(childPosition).size() > 0) {
                    holder.checkBox.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));
                }
                holder.tv_counttwo.setText(item.getAmount());
                // The amount is parsed back from the label, so a non-numeric amount throws
                // NumberFormatException here.
                int count = Integer.parseInt(holder.tv_counttwo.getText().toString());
                holder.layout_jia.setTag(R.id.tag_cart_count, Integer.valueOf(count));
                Float price = Float.parseFloat(item.getPrice());
                // The line price is unit price times amount. Example: price 9.5 and amount 3 show
                // 28.5.
                holder.tv_pricetwo.setText(price * count + "");
                // The plus button raises the amount on the Cart object itself, so getTotalPrice
                // and checkout later see the new quantity. The row's labels are updated in place,
                // without a rebind.
                holder.layout_jia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int count = Integer.parseInt(item.getAmount());
                        Float pj = Float.parseFloat(item.getPrice());
                        count++;
                        holder.tv_counttwo.setText(count + "");
                        item.setAmount(count + "");
                        holder.tv_pricetwo.setText(pj * count + "");
                    }
                });
                // The minus button lowers the amount but never below 1: an amount of 1 fails the
                // count >= 2 test and stays unchanged.
                holder.layout_jian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String c = item.getAmount();
                        Float pj = Float.parseFloat(item.getPrice());
                        int count = Integer.parseInt(c);
                        if (count >= 2) {
                            count--;
                            holder.tv_counttwo.setText(count + "");
                            item.setAmount(count + "");
                            holder.tv_pricetwo.setText(pj * count + "");
                        }
                    }
                });
            } else {
                // Browsing mode shows the name, unit price, amount and cover, with the checkbox
                // state from C_CB.
                holder.layout_momo.setVisibility(View.VISIBLE);
                holder.layout_momotwo.setVisibility(View.GONE);
                if (!StringUtil.isNullWithTrim(item.getCourseName())) {
                    holder.cText.setText(item.getCourseName());
                }
                holder.tv_price.setText(item.getPrice());
                holder.tv_count.setText("X" + item.getAmount());
                holder.checkBox.setChecked(childCheckBox.get(groupPosition).get(childPosition).get(C_CB));
                if (!StringUtil.isNullWithTrim(item.getCourseCategory())) {
                    if ("L".equals(item.getCourseCategory())) {
                        holder.iv_child_fm.setImageUrl("http://dss.shop.example/lccover/" + item.getCourseIcon());
                    } else if ("O".equals(item.getCourseCategory())) {
                        holder.iv_child_fm.setImageUrl("http://dss.shop.example/occover/" + item.getCourseIcon());
                    } else if ("R".equals(item.getCourseCategory())) {
                        holder.iv_child_fm.setImageUrl("http://dss.shop.example/vccover/" + item.getCourseIcon());
                    }
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the list would not deliver onChildClick.
            return true;
        }

    }

    /**
     * Views of one child row, covering both its browsing and its editing layout.
     */
    private static class ViewHolder {
        RemoteImageView iv_child_fm, iv_child_fmtwo;
        TextView cText, tv_price, tv_count, tv_counttwo, tv_pricetwo;
        CheckBox checkBox, checkBoxtwo;
        RelativeLayout layout_momo, layout_momotwo;
        RelativeLayout layout_jia, layout_jian;
        RelativeLayout layout_count;
    }

    /**
     * Carries out the mode switch for the receiver. Message 1 enters edit mode and shows the
     * delete button; message 2 leaves it and shows checkout. Setting the adapter again makes the
     * list rebuild its rows, so getChildView picks the layout for the new mode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ex_list.setAdapter(adapter);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    btn_jiesuan.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ex_list.setAdapter(adapter);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    btn_jiesuan.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_jiesuan:
                // Collects the checked carts group by group in list order; checkout starts only
                // when at least one item is checked.
                List<Cart> li = new ArrayList<>();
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
                    PaymentActivity.launch(getActivity(), li);
                }
                break;
            case R.id.btn_delete:
                // Gathers the ids of checked items; the confirmation dialog opens only when there
                // is at least one.
                if (childCheckBox.size() > 0) {
                    List<String> ids = new ArrayList<>();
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
        }
    }

    /**
     * Shows a confirmation dialog whose layout has two areas: layout_one starts the delete with
     * the gathered ids and closes the dialog, and layout_two only closes it.
     */
    private void tip(String catename, final List<String> ids) {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        if (dlg != null && !dlg.isShowing()) {
            // The dialog is shown before its window is configured, and the content view set
            // afterwards replaces the default dialog content.
            dlg.show();
        }
        final Window window = dlg.getWindow();
        window.setTitle("确认删除？");
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.cart_delete_tip);
        RelativeLayout layout_one = (RelativeLayout) window.findViewById(R.id.layout_one);
        RelativeLayout layout_two = (RelativeLayout) window.findViewById(R.id.layout_two);
        layout_one.getBackground().setAlpha(105);
        layout_two.getBackground().setAlpha(105);
        layout_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDeleteCart(ids);
                dlg.dismiss();
            }
        });
        layout_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Sends one ids pair per selected id, so the key repeats once per item. On a result of Y,
     * checked children are removed from group gindex only, which relies on the click handlers
     * keeping the selection within that group.
     */
    public void doDeleteCart(final List<String> list) {
        List<String[]> parameters = new ArrayList<String[]>(list.size());
        for (int i = 0; i < list.size(); i++) {
            parameters.add(new String[]{"ids", list.get(i)});
        }
        new DaldevikTask(getActivity(), "http://app.shop.example/app/po/shoppingcard/remove.do", true) {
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
                                if (childCheckBox.size() > gindex && childCheckBox.get(gindex).size() > 0) {
                                    // Walks the group backwards so that removing index j does not
                                    // shift the indices still to visit. Example: in a group of two
                                    // with both checked, j = 1 removes one child, leaving one; at
                                    // j = 0 the single-child branch removes the whole group and
                                    // stops.
                                    for (int j = childCheckBox.get(gindex).size() - 1; j >= 0; j--) {
                                        if (childCheckBox.get(gindex).get(j).get(C_CB)) {
                                            // Every group map holds only G_CB, so this test comes
                                            // down to the group having one child left; in that
                                            // case the group is removed from all four lists at
                                            // once.
                                            if (groupCheckBox.get(gindex).size() == 1 && childCheckBox.get(gindex).size() == 1) {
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
                                // Reattaching the adapter makes the list rebuild from the
                                // shortened lists.
                                ex_list.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                ToastMaster.popTextToast(getActivity(), R.string.cart_delete_cart_success);
                            } else {
                                // Any other non-blank result shows the failure toast; a blank
                                // result or a blank body shows nothing.
                                ToastMaster.popTextToast(getActivity(), R.string.cart_delete_cart_err);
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
