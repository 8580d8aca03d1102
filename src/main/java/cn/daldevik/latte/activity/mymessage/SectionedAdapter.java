/*
 * Flattens a list of sections into one ListView adapter: each section takes one header position
 * followed by its adapter's rows. Every lookup walks the sections, subtracting each one's size
 * until the position falls inside one. captions and sections are parallel lists that addSection
 * fills together. addSection's shared observer forwards any section change as a change of the
 * whole list.
 */
package cn.daldevik.latte.activity.mymessage;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表: shows the rows of several adapters one after another, each section under a header
 * that the subclass makes in getHeaderView. A change in a section's adapter redraws the list.
 */
public abstract class SectionedAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	private final List<String> captions = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * The header of a section. index is the number of rows, headers not counted, in the sections
	 * before it, so the first section's header gets 0.
	 */
	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			// Each section counts its rows plus one header: sections of 2 and 3 rows give 7
			// positions, with headers at 0 and 3.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position == 0) {
				return captions.get(i);
			}
			if (position < size) {
				// Position 4 in that example is past the first section's 3 positions, becomes 1 in
				// the second section, and returns that section's row 0.
				return sections.get(i).getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// The header type is 0, and each section's own types are shifted past those of earlier
		// sections. With one type each, the first section's rows are type 1 and the second's are
		// type 2. Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted.
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				int type = adapter.getItemViewType(position - 1);
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each position, so headers can't be
		// clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return false;
			}
			if (position < size) {
				// Rows of an adapter that is not a ListAdapter have no enabled flag and count as
				// enabled.
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rowsBefore = 0;
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return getHeaderView(captions.get(i), rowsBefore, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			// Counts rows without headers, which is the index getHeaderView receives: in the
			// example, the second section's header gets 2. A position past the end returns null.
			rowsBefore += adapter.getCount();
		}
		return null;
	}
}
