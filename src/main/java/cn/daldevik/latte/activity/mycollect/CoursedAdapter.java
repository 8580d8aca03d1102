/*
 * Builds list rows for collected courses from one layout that holds three alternative sections,
 * and the course category code decides which section is shown and filled. Each new row has its
 * child views looked up once and cached in a ViewHold kept as the row's plain tag, so a recycled
 * row skips the lookups. The bound item is also stored under a keyed tag, so other code can read
 * it back from the row's view.
 */
package cn.daldevik.latte.activity.mycollect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.CollectCoursed;
import cn.daldevik.latte.widget.RemoteImageView;

public class CoursedAdapter extends ListAdapter<CollectCoursed> {

	public CoursedAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item comes from the list held by ListAdapter and is cast to the course type.
		final CollectCoursed item = (CollectCoursed) mList.get(position);
		ViewHold viewHold;
		// A layout is inflated only when there is no recycled view; with a null root, the layout
		// params declared on the row's root element are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_courses_item, null);

			viewHold = new ViewHold();
			viewHold.layout_one = (LinearLayout) convertView
					.findViewById(R.id.layout_one);
			viewHold.layout_two = (LinearLayout) convertView
					.findViewById(R.id.layout_two);
			viewHold.layout_three = (LinearLayout) convertView
					.findViewById(R.id.layout_three);

			viewHold.tv_title_one = (TextView) convertView
					.findViewById(R.id.tv_title_one);
			viewHold.tv_title_two = (TextView) convertView
					.findViewById(R.id.tv_title_two);
			viewHold.tv_title_three = (TextView) convertView
					.findViewById(R.id.tv_title_three);

			viewHold.tv_author_one = (TextView) convertView
					.findViewById(R.id.tv_author_one);
			viewHold.tv_author_two = (TextView) convertView
					.findViewById(R.id.tv_author_two);
			viewHold.tv_author_three = (TextView) convertView
					.findViewById(R.id.tv_author_three);

			viewHold.iv_icon_one = (RemoteImageView) convertView
					.findViewById(R.id.iv_icon_one);
			viewHold.iv_icon_two = (RemoteImageView) convertView
					.findViewById(R.id.iv_icon_two);
			viewHold.iv_icon_three = (RemoteImageView) convertView
					.findViewById(R.id.iv_icon_three);

			viewHold.tv_buy_count = (TextView) convertView
					.findViewById(R.id.tv_buy_count);
			// Storing the holder as the plain tag is what lets the else branch below recover it
			// from a recycled view.
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item returns the row unchanged, so a recycled view keeps the content it last
		// showed.
		if (item != null) {
			// Each branch sets all three visibilities because a recycled row may still show
			// another category's section. Any category other than L, O or R changes nothing, so
			// the row keeps its previous section and text.
			if ("L".equals(item.getCourseCategory())) {
				viewHold.layout_one.setVisibility(View.VISIBLE);
				viewHold.layout_two.setVisibility(View.GONE);
				viewHold.layout_three.setVisibility(View.GONE);
				// The cover URL is the category's fixed base path with the icon name appended; for
				// example, icon "a.jpg" becomes that base followed by "a.jpg".
				viewHold.iv_icon_one.setImageUrl("http://dss.musicschool.example/lccover/"
						+ item.getCourseIcon());
				viewHold.tv_author_one.setText(item.getLecturerName());
				viewHold.tv_title_one.setText(item.getCourseName());
			} else if ("O".equals(item.getCourseCategory())) {
				viewHold.layout_one.setVisibility(View.GONE);
				viewHold.layout_two.setVisibility(View.VISIBLE);
				viewHold.layout_three.setVisibility(View.GONE);
				viewHold.iv_icon_two.setImageUrl("http://dss.musicschool.example/occover/"
						+ item.getCourseIcon());
				viewHold.tv_author_two.setText(item.getLecturerName());
				viewHold.tv_title_two.setText(item.getCourseName());

			} else if ("R".equals(item.getCourseCategory())) {
				viewHold.layout_one.setVisibility(View.GONE);
				viewHold.layout_two.setVisibility(View.GONE);
				viewHold.layout_three.setVisibility(View.VISIBLE);
				viewHold.iv_icon_three.setImageUrl("http://dss.musicschool.example/vccover/"
						+ item.getCourseIcon());
				viewHold.tv_author_three.setText(item.getLecturerName());
				viewHold.tv_title_three.setText(item.getCourseName());
			}
			// This keyed tag is separate from the plain tag that holds the ViewHold, so both can
			// live on the same view.
			convertView.setTag(R.id.tag_search_cl_list, item);
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, with one title, author, icon and container for
	 * each of the three category sections.
	 */
	class ViewHold {
		TextView tv_play_count, tv_buy_count;
		TextView tv_title_one, tv_title_two, tv_title_three;
		TextView tv_author_one, tv_author_two, tv_author_three;
		LinearLayout layout_one, layout_two, layout_three;
		RemoteImageView iv_icon_one, iv_icon_two, iv_icon_three;
	}

}
