package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.widget.XListView;

import java.time.Duration;

/** The rows of a list as a user sees and taps them, and the 加载更多 footer of the app's XListView. */
public final class ListRows {

	private ListRows() {
	}

	/** Rows the adapter shows, headers and footers left out. */
	public static int count(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of row i (headers left out), as the list makes it. */
	public static View row(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps row i (headers left out). */
	public static void tap(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	/** Taps the footer and lets the list's delayed page request go out. */
	public static void loadMore(XListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}
}
