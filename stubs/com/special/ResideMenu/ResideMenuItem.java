// Stand-in for the ResideMenu library's ResideMenuItem: an icon and a white title in a row,
// built in code; the app sets its click listener.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	private final String title;

	public ResideMenuItem(Context context, int iconResId, String title) {
		super(context);
		this.title = title;
		float dp = getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding((int) (24 * dp), (int) (12 * dp), (int) (24 * dp), (int) (12 * dp));

		ImageView icon = new ImageView(context);
		if (iconResId != 0) {
			icon.setImageResource(iconResId);
		}
		addView(icon, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));

		TextView text = new TextView(context);
		text.setText(title);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setPadding((int) (16 * dp), 0, 0, 0);
		addView(text, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public String getTitle() {
		return title;
	}
}
