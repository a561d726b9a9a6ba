// Stand-in for Google Play services' AdView: a plain box that layouts can hold; loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** No ad server here: the box stays empty, shown in light grey. */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
	}
}
