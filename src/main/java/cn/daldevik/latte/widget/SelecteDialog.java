/*
 * A dialog that lists the given strings as tappable rows in a vertical layout. Tapping a row
 * passes its index to the registered listener and then dismisses the dialog. All views are built
 * in the constructor, so items must be non-null. The window is dimmed, takes 80% of the display
 * width and closes on an outside touch.
 */
package cn.daldevik.latte.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;

public class SelecteDialog extends Dialog implements View.OnClickListener {

	private LinearLayout mContent;
	String[] mItems;
	private OnItemClickListener miItemClickListener;
	private View contentView;

	public SelecteDialog(Context context, String[] items) {
		super(context);
		mItems = items;
		init();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {
		getContext().setTheme(android.R.style.Theme_InputMethod);
		mContent = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mContent.setLayoutParams(lp);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundResource(R.drawable.dialog_bg);
		super.setContentView(mContent);
		// Each row captures its own final index; the listener is read at click time, so one set
		// after construction still receives clicks.
		for (int i = 0; i < mItems.length; i++) {
			final int position = i;
			contentView = LayoutInflater.from(getContext()).inflate(
					R.layout.selecte_dialog_item, null);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (miItemClickListener != null) {
						// The parent passed on is the LinearLayout holding all rows, not the
						// inflated row.
						miItemClickListener.onItemClick(mContent, v,
								position);
					}
					dismiss();
				}
			});
			TextView tv_item = (TextView) contentView
					.findViewById(R.id.tv_item);
			tv_item.setText(mItems[i]);
			mContent.addView(contentView);
		}

		Window window = this.getWindow();
		WindowManager.LayoutParams attributesParams = window.getAttributes();
		// Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone, which
		// makes dimAmount take effect.
		attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attributesParams.dimAmount = 0.4f;
		// 80% of the default display width, e.g. 1080 px gives 864 px; the height wraps the rows.
		int width=(int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.8f);
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);
	}

	public void setOnItemClickListener(OnItemClickListener ilClickListener) {
		miItemClickListener = ilClickListener;
	}

	public static interface OnItemClickListener {
		public abstract void onItemClick(View parent, View view, int position);

	}

	@Override
	public void onClick(View v) {
	}

}
