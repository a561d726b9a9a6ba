package com.dortaren;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortaren.model.Global;
import com.dortaren.rangebar.RangeBar;

/**
 * This fragment shows the discover preferences: on/off, men, women, search distance and age
 * range, stored through Global's discover setters, which the Discover lists read.
 */
public class DiscoverFragment extends Fragment {

	/** Ages run from minAge to maxAge; a thumb index is an offset from minAge. */
	static final int minAge = 18, maxAge = 99;
	/** Ages the Discover lists use until the range is first set. */
	static final int defaultMinAge = 18, defaultMaxAge = 28;

	TextView ageRangetv, discoverShowMetv, searchDisttv;
	RangeBar rangebar;
	SeekBar searchDistsb;
	MaterialAnimatedSwitch switchDiscover, switchMale, switchFemale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pref_discover, container, false);

		ageRangetv = (TextView) rootView.findViewById(R.id.notification_ageRangetv);
		rangebar = (RangeBar) rootView.findViewById(R.id.notification_rangebar);
		searchDisttv = (TextView) rootView.findViewById(R.id.notification_searchDisttv);
		discoverShowMetv = (TextView) rootView.findViewById(R.id.notificationShowMetv);
		searchDistsb = (SeekBar) rootView.findViewById(R.id.notification_searchDistsb);
		switchDiscover = (MaterialAnimatedSwitch) rootView.findViewById(R.id.switchDiscover);
		switchMale = (MaterialAnimatedSwitch) rootView.findViewById(R.id.SwitchMale);
		switchFemale = (MaterialAnimatedSwitch) rootView.findViewById(R.id.SwitchFemale);

		// The seek bar works in offsets from Global.initialSearchValue, in steps of 10.
		int distance = Global.getDiscoverSearchDist(getActivity());
		// Progress 0 stands for initialSearchValue miles, and max is the span up to
		// maxSearchValue.
		searchDistsb.setMax(Global.maxSearchValue - Global.initialSearchValue);
		// Rounded down to a step of 10 from initialSearchValue, while the text shows the stored
		// distance as it is. The bar has no listener yet, so this setProgress stores nothing.
		searchDistsb.setProgress(((distance - Global.initialSearchValue) / 10) * 10);
		searchDisttv.setText(distance + " Miles");

		// The stored values are real ages, so the thumbs sit at age - minAge.
		int lowAge = Global.getDiscoverMinAge(getActivity(), defaultMinAge);
		int highAge = Global.getDiscoverMaxAge(getActivity(), defaultMaxAge);
		// This must come before setThumbIndices, which clamps to the current tick count (3 by
		// default). Ages 18 to 99 give 82 ticks, indices 0 to 81, and a stored 25 sits at index 7.
		rangebar.setTickCount(maxAge - minAge + 1);
		rangebar.setThumbIndices(lowAge - minAge, highAge - minAge);
		// The text is read back from the bar, so a stored age outside 18 to 99 shows clamped. The
		// stored value itself changes only after a drag, because setThumbIndices does not call the
		// listener.
		showAgeRange(rangebar.getLeftIndex(), rangebar.getRightIndex());

		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				Global.setDiscoverMinAge(getActivity(), minAge + leftThumbIndex);
				Global.setDiscoverMaxAge(getActivity(), minAge + rightThumbIndex);
				showAgeRange(leftThumbIndex, rightThumbIndex);
			}
		});

		searchDistsb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, 37 becomes 30. The nested setProgress runs this listener again with
				// 30, and the return keeps 37 from being stored. fromUser is not checked, so
				// changes made from code are stored too.
				int progressValue = (progress / 10) * 10;
				if (progressValue != progress) {
					// snaps down to a step of 10; this listener runs again with that value
					seekBar.setProgress(progressValue);
					return;
				}
				searchDisttv.setText((Global.initialSearchValue + progressValue) + " Miles");
				Global.setDiscoverSearchDist(getActivity(),
						Global.initialSearchValue + progressValue);
			}
		});

		switchDiscover.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				Global.setIsDiscover(getActivity(), isChecked);
			}
		});

		switchMale.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				Global.setIsDiscoverMen(getActivity(), isChecked);
				// The other switch's state is read so that the text covers both.
				showGenders(isChecked, switchFemale.isChecked());
			}
		});

		switchFemale.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				Global.setIsDiscoverWomen(getActivity(), isChecked);
				showGenders(switchMale.isChecked(), isChecked);
			}
		});

		// Switch states are restored once the views are up, as in NotificationFragment. Each
		// listener stores the value it is given, so the stored values read first.
		final boolean men = Global.getIsDiscoverMen(getActivity());
		final boolean women = Global.getIsDiscoverWomen(getActivity());
		final boolean discover = Global.getIsDiscover(getActivity());
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The fragment may be detached within the 250 ms delay.
				if (getActivity() == null)
					return;
				// Male goes before female, so the text is right once the female call has shown
				// both. Each doChecked stores its value again through its listener, even when it
				// is unchanged.
				switchMale.doChecked(men);
				switchFemale.doChecked(women);
				switchDiscover.doChecked(discover);
			}
		}, 250);

		return rootView;
	}

	void showAgeRange(int leftThumbIndex, int rightThumbIndex) {
		ageRangetv.setText((minAge + leftThumbIndex) + " - " + (minAge + rightThumbIndex));
	}

	void showGenders(boolean men, boolean women) {
		if (men && women) {
			discoverShowMetv.setText("Men, Women");
		} else if (men) {
			discoverShowMetv.setText("Men");
		} else if (women) {
			discoverShowMetv.setText("Women");
		} else {
			// With neither selected, the text is empty.
			discoverShowMetv.setText("");
		}
	}

}
