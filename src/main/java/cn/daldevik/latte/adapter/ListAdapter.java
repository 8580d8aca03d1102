package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类: holds the rows in mList; subclasses build each row in getView.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected Activity mContext;

	protected List<T> mList;

	public ListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Replaces the rows and redraws the list.
	 */
	@SuppressWarnings("unchecked")
	public void setList(List<? extends T> list) {
		mList = (List<T>) list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
