package cn.daldevik.latte.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows a list shows, built by its own adapter as the list builds them, and a tap on one. */
public final class ListRows {

	private ListRows() {
	}

	/** The visible texts of each data row (header and footer rows left out), joined by spaces. */
	public static List<String> texts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < data(list).getCount(); i++) {
			out.add(text(row(list, i)));
		}
		return out;
	}

	/** The data row at position, as the list's adapter makes it. */
	public static View row(AdapterView<?> list, int position) {
		return data(list).getView(position, null, (ViewGroup) list);
	}

	/** Taps the data row at position. */
	public static void tap(AdapterView<?> list, int position) {
		int headers = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
		list.performItemClick(row(list, position), position + headers, position);
	}

	/** The visible texts of a view and its children, joined by spaces. */
	public static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = text(((ViewGroup) view).getChildAt(i));
				if (!child.isEmpty()) {
					out.append(out.length() > 0 ? " " : "").append(child);
				}
			}
		}
		return out.toString();
	}

	private static ListAdapter data(AdapterView<?> list) {
		Object adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: (ListAdapter) adapter;
	}
}
