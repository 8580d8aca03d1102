package cn.daldevik.latte.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/** A readable dump of what a screen shows: its visible texts, fields, buttons and check boxes. */
public final class ScreenDump {

	private ScreenDump() {
	}

	/** The text the screen's TextView with this id shows, or null where the screen has none. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text the TextView with this id under root shows, or null where there is none. */
	public static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	public static String of(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + " ==\n");
		dump(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = null;
		if (view instanceof CompoundButton) {
			CompoundButton box = (CompoundButton) view;
			line = "[" + (box.isChecked() ? "x" : " ") + "] " + box.getText();
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			line = "field: \"" + field.getText() + "\" (hint: " + field.getHint() + ")";
		} else if (view instanceof Button) {
			line = "button: " + ((Button) view).getText();
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			line = text.length() == 0 ? null : (view.isClickable() ? "link: " : "text: ") + text;
		} else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null) {
			line = "image button: " + view.getContentDescription();
		}
		if (line != null) {
			out.append(line).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}
}
