/*
 * Binds SearchCourse items to rows of the search list, taking its items (mList) and context
 * (mContext) from ListAdapter. Each row inflates one layout with three sections, and getView shows
 * only the section for the item's category and fills it. Views found in a new row are cached in a
 * ViewHold stored as the row's plain tag. The bound item is stored under the keyed tag
 * tag_search_cl_list, which SearchCoursesActivity reads when a row is tapped.
 */
package cn.daldevik.latte.activity.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.SearchCourse;
import cn.daldevik.latte.widget.RemoteImageView;

public class SearchCoursesAdapter extends ListAdapter<SearchCourse>{

	public SearchCoursesAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchCourse item=mList.get(position);
		ViewHold viewHold;
		 // A recycled row already carries its ViewHold as its plain tag, so findViewById runs only
		 // when a row is first inflated.
		 if(convertView==null){
			 convertView=LayoutInflater.from(mContext).inflate(R.layout.search_courses_item, null);
			 viewHold=new ViewHold();
			 viewHold.layout_one=(LinearLayout) convertView.findViewById(R.id.layout_one);
			 viewHold.layout_two=(LinearLayout) convertView.findViewById(R.id.layout_two);
			 viewHold.layout_three=(LinearLayout) convertView.findViewById(R.id.layout_three);
			 
			 viewHold.tv_title_one=(TextView) convertView.findViewById(R.id.tv_title_one);
			 viewHold.tv_title_two=(TextView) convertView.findViewById(R.id.tv_title_two);
			 viewHold.tv_title_three=(TextView) convertView.findViewById(R.id.tv_title_three);
			 
			 viewHold.tv_author_one=(TextView) convertView.findViewById(R.id.tv_author_one);
			 viewHold.tv_author_two=(TextView) convertView.findViewById(R.id.tv_author_two);
			 viewHold.tv_author_three=(TextView) convertView.findViewById(R.id.tv_author_three);
			 
			 viewHold.iv_icon_one=(RemoteImageView) convertView.findViewById(R.id.iv_icon_one);
			 viewHold.iv_icon_two=(RemoteImageView) convertView.findViewById(R.id.iv_icon_two);
			 viewHold.iv_icon_three=(RemoteImageView) convertView.findViewById(R.id.iv_icon_three);
			 
			 viewHold.tv_buy_count=(TextView) convertView.findViewById(R.id.tv_buy_count);
			 // The plain tag holds the ViewHold; the item is stored under a separate key below, so
			 // the two never overwrite each other.
			 convertView.setTag(viewHold);
		 }else{
			 viewHold=(ViewHold) convertView.getTag();
		 }
		 
		 if(item!=null){
			// Each category hides the other two sections, since a recycled row may last have shown
			// another one. The cover URL is the category's cover path plus getCourseIcon, e.g.
			// icon "a.jpg" gives ".../lccover/a.jpg".
			if("L".equals(item.getCourseCategory())){//公开课
				viewHold.layout_one.setVisibility(View.VISIBLE);
				viewHold.layout_two.setVisibility(View.GONE);
				viewHold.layout_three.setVisibility(View.GONE);
				viewHold.iv_icon_one.setImageUrl("http://dss.example/lccover/"+item.getCourseIcon());
				viewHold.tv_author_one.setText(item.getLecturerName());
				viewHold.tv_title_one.setText(item.getCourseName());
			}else if("O".equals(item.getCourseCategory())){//一对一
				viewHold.layout_one.setVisibility(View.GONE);
				viewHold.layout_two.setVisibility(View.VISIBLE);
				viewHold.layout_three.setVisibility(View.GONE);
				viewHold.iv_icon_two.setImageUrl("http://dss.example/occover/"+item.getCourseIcon());
				viewHold.tv_author_two.setText(item.getLecturerName());
				viewHold.tv_title_two.setText(item.getCourseName());
				// Only the O section fills the count field, taking its value from getPlayTimes.
				viewHold.tv_buy_count.setText(item.getPlayTimes());
			}else if("R".equals(item.getCourseCategory())){//录播
				viewHold.layout_one.setVisibility(View.GONE);
				viewHold.layout_two.setVisibility(View.GONE);
				viewHold.layout_three.setVisibility(View.VISIBLE);
				viewHold.iv_icon_three.setImageUrl("http://dss.example/vccover/"+item.getCourseIcon());
				viewHold.tv_author_three.setText(item.getLecturerName());
				viewHold.tv_title_three.setText(item.getCourseName());
			}
			
			// Read back by SearchCoursesActivity's item click listener to choose the detail
			// screen.
			convertView.setTag(R.id.tag_search_cl_list, item);
		 }
		
		return convertView;
	}
	 /**
	  * Per-row cache of the views looked up at inflation, kept as the row's plain tag.
	  */
	 class ViewHold{
		 LinearLayout layout_one;//公开课
		 LinearLayout layout_two;//一对一
		 LinearLayout layout_three;//录播课
		 
		 TextView tv_title_one,tv_title_two,tv_title_three;
		 TextView tv_author_one,tv_author_two,tv_author_three;
		 TextView tv_play_count,tv_buy_count;//公开课观看次数，一对一购买次数
		 RemoteImageView iv_icon_one,iv_icon_two,iv_icon_three;
	 }
	
}
