// Stand-in for the ResideMenu library's ResideMenu: a full-size overlay put over the activity's
// decor view, hidden while closed. openMenu shows the items of that side as a vertical list on a
// semi-opaque dark background; a tap outside the items closes it. No swipe gestures (so
// setSwipeDirectionDisable only records the side) and no animation.
package com.special.ResideMenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final LinearLayout leftPanel;
	private final LinearLayout rightPanel;
	private final List<Integer> swipeDisabled = new ArrayList<Integer>();

	public ResideMenu(Activity activity) {
		super(activity);
		setBackgroundColor(0xCC000000);
		setVisibility(GONE);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		leftPanel = panel(Gravity.START | Gravity.CENTER_VERTICAL);
		rightPanel = panel(Gravity.END | Gravity.CENTER_VERTICAL);
	}

	private LinearLayout panel(int gravity) {
		LinearLayout p = new LinearLayout(getContext());
		p.setOrientation(LinearLayout.VERTICAL);
		p.setVisibility(GONE);
		addView(p, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return p;
	}

	/** Puts the (closed) menu over the activity's window as a full-size overlay. */
	public void attachToActivity(Activity activity) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		panelFor(direction).addView(item, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void openMenu(int direction) {
		leftPanel.setVisibility(direction == DIRECTION_RIGHT ? GONE : VISIBLE);
		rightPanel.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void closeMenu() {
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}

	public void setSwipeDirectionDisable(int direction) {
		if (!swipeDisabled.contains(direction)) {
			swipeDisabled.add(direction);
		}
	}

	private LinearLayout panelFor(int direction) {
		return direction == DIRECTION_RIGHT ? rightPanel : leftPanel;
	}
}
