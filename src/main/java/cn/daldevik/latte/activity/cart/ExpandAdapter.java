/*
 * Adapts a two-level cart list to an expandable list view: each inner list of Cart is one group,
 * titled by the entry at the same index in mGroupStrings, and each Cart is a child row. Group and
 * child counts are read straight from mData, so the title array must have an entry for every group
 * position.
 */
package cn.daldevik.latte.activity.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.Cart;

import java.util.List;

public class ExpandAdapter extends BaseExpandableListAdapter {
	
    private LayoutInflater mInflater                    = null;
    private String[]       mGroupStrings                = null;
    private List<List<Cart>> mData                      = null;
    private Context        mContext;
 
    public ExpandAdapter(Context ctx, List<List<Cart>> list, String[] mg) {
        mContext  = ctx;      
        mInflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);               
        mGroupStrings = mg;
        mData = list;
    }
    /**
     * Replaces the backing list only; the caller must still call notifyDataSetChanged for the view
     * to redraw.
     */
    public void setData(List<List<Cart>> list){
    	mData = list;
    }
 
    @Override
    public int getGroupCount() {
        return mData.size();
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {   
        return mData.get(groupPosition).size();
    }
 
    @Override
    public List<Cart> getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }
 
    @Override
    public Cart getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).get(childPosition);
    }
   
 
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: a group's id changes
        // when groups before it are removed.
        return groupPosition ;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder   = null;
        // Recycled rows are reused, but no holder is stored in a tag, so the child views are
        // looked up again on every bind.
        if(convertView == null) {        
            convertView = mInflater.inflate(R.layout.cart_group_item, null);
        }
        
        holder  = new GroupViewHolder();
        holder.mGroupName = (TextView)convertView.findViewById(R.id.tv_title);
        
        holder.mGroupName.setText(mGroupStrings[groupPosition]);     
        holder.iv_jt = (ImageView)convertView.findViewById(R.id.iv_jt);
        holder.mGroupCount = (TextView)convertView.findViewById(R.id.tv_keshi);
        // Counts the carts in the group, e.g. a group of three carts shows 共3个课程.
        holder.mGroupCount.setText("共"+mData.get(groupPosition).size()+"个课程");    
        // The arrow drawable follows the expanded state, ic_cart_jttwo when open and ic_cart_jtone
        // when closed.
        if(isExpanded){//true is Expanded or false is not isExpanded
        	holder.iv_jt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_cart_jttwo));
        }else{
        	holder.iv_jt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_cart_jtone));
        
        }
 
        return convertView;
    }
 
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder  holder   = null;
        if(convertView == null) {    
            convertView = mInflater.inflate(R.layout.cart_child_item, null);
        }
        
        holder    = new ChildViewHolder();
        holder.mIcon      = (ImageView)convertView.findViewById(R.id.iv_child_fm);
        holder.mChildName = (TextView)convertView.findViewById(R.id.tv_child_title);
        // The title shows the cart's cpId, the price its price and the count its amount prefixed
        // with X, e.g. amount 2 shows X2.
        holder.mChildName.setText(getChild(groupPosition, childPosition).getCpId());
        holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
        holder.tv_price.setText(getChild(groupPosition, childPosition).getPrice());
        holder.tv_count = (TextView)convertView.findViewById(R.id.tv_count);
        holder.tv_count.setText("X"+getChild(groupPosition, childPosition).getAmount());
        
        return convertView;
    }
    
    public void showView(){
    	
    }
    private class GroupViewHolder{
        TextView mGroupName,mGroupCount;
        ImageView iv_jt;
    }
    
    private class ChildViewHolder{
        TextView mChildName,tv_price,tv_count;
        ImageView mIcon;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
