package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.widget.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a list shows, built by its own adapter as the list builds them, a tap on one, and the
 * 加载更多 footer of the app's XListView.
 */
public final class ListRows {

	private ListRows() {
	}

	/** Rows the adapter shows, headers and footers left out (none before the list has an adapter). */
	public static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The visible texts of each data row (header and footer rows left out), joined by spaces. */
	public static List<String> texts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < data(list).getCount(); i++) {
			out.add(text(row(list, i)));
		}
		return out;
	}

	/** The data row at position (headers left out), as the list's adapter makes it. */
	public static View row(AdapterView<?> list, int position) {
		return data(list).getView(position, null, (ViewGroup) list);
	}

	/** Taps the data row at position (headers left out). */
	public static void tap(AdapterView<?> list, int position) {
		int headers = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
		list.performItemClick(row(list, position), position + headers, data(list).getItemId(position));
	}

	/** Taps the footer and lets the list's delayed page request go out. */
	public static void loadMore(XListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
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
