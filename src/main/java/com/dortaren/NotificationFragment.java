/*
 * Shows and edits the notification filters that the push receiver checks: an age range, a search
 * distance in miles, and switches for notifications, men and women. onCreateView reads the stored
 * values from Global into the views before it attaches the listeners, so the first setProgress and
 * setThumbIndices calls write nothing back. Each listener stores its change in Global at once. It
 * calls Global.saveNotificationPreference only when isRunning is true, and a delayed task sets
 * that flag after restoring the switches 250 ms later.
 */
package com.dortaren;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortaren.model.Global;
import com.dortaren.rangebar.RangeBar;

/**
 * This fragment shows notification preferences.
 */
public class NotificationFragment extends Fragment {

    TextView ageRangetv, notificationShowMetv, searchDisttv;
    RangeBar rangebar;
    boolean isNotificationMen = false, isNotificationWomen = false;
    int initialAgeValue, maxAgeValue, minAge, maxAge, diffAge;
    int initialSearchValue = 20, maxSearchValue = 50;
    SeekBar searchDistsb;
    MaterialAnimatedSwitch switchNotification, switchMale, switchFemale;
    /**
     * Stays false until the delayed restore at the end of onCreateView completes. If that task
     * throws, the flag never turns true and no later change reaches saveNotificationPreference.
     */
    boolean isRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pref_notification, container,
                false);

        ageRangetv = (TextView) rootView
                .findViewById(R.id.notification_ageRangetv);
        rangebar = (RangeBar) rootView.findViewById(R.id.notification_rangebar);
        searchDisttv = (TextView) rootView
                .findViewById(R.id.notification_searchDisttv);
        notificationShowMetv = (TextView) rootView
                .findViewById(R.id.notificationShowMetv);
        searchDistsb = (SeekBar) rootView
                .findViewById(R.id.notification_searchDistsb);

        // Global.getAge must hold a numeric string, or parseInt throws here.
        int Age = Integer.parseInt(Global.getAge(getActivity()));

        // These branches give minAge 15 for any nonzero stored age up to 18, and 18 otherwise. The
        // maxAge they pick is replaced by 99 just below.
        if (Age == 0) {
            minAge = 18;
            maxAge = 28;
        } else {
            if (Age > 18) {
                minAge = 18;
                maxAge = 48;
            } else {
                minAge = 15;
                maxAge = 28;
            }
        }

        maxAge = 99;

        // diffAge becomes the tick count: 81 when minAge is 18, and 84 when it is 15.
        diffAge = (maxAge - minAge);

        // The stored ages are the range shown: minAge plus the left-thumb index, and minAge plus
        // the right-thumb index plus 1.
        initialAgeValue = Global.getNotificationMinAge(getActivity(), minAge) - minAge;
        // With no stored maximum, the default 99 gives a maxAgeValue of 81 when minAge is 18.
        maxAgeValue = Global.getNotificationMaxAge(getActivity(),
                (maxAge)) - minAge;

        Log.i("initialAgeValue", "" + initialAgeValue);
        Log.i("maxAgeValue", "" + maxAgeValue);

        switchNotification = (MaterialAnimatedSwitch) rootView
                .findViewById(R.id.switchDiscover);

        switchMale = (MaterialAnimatedSwitch) rootView
                .findViewById(R.id.SwitchMale);

        switchFemale = (MaterialAnimatedSwitch) rootView
                .findViewById(R.id.SwitchFemale);

        int progress = Global.getNotificationSearchDist(getActivity())
                - Global.initialSearchValue;
        // Integer division rounds the offset down to a multiple of 10, matching the snapping in
        // onProgressChanged. For example, a stored distance 37 above Global.initialSearchValue
        // yields progress 30, while the label below still shows the unrounded stored distance.
        int progressValue = ((progress / 10) * 10);
        searchDistsb.setMax(Global.maxSearchValue - Global.initialSearchValue);
        searchDistsb.setProgress(progressValue);

        searchDisttv.setText(Global.getNotificationSearchDist(getActivity())
                + " Miles");

        ageRangetv.setText((initialAgeValue + minAge) + " - "
                + (maxAgeValue + minAge));

        rangebar.setTickCount(diffAge);

        // The right thumb index is maxAgeValue minus 1 because the listener adds 1 back. Example
        // with minAge 18 and stored ages 18 and 28: indices 0 and 9 give the label "18 - 28", and
        // a later callback with those indices stores 18 and 28 again.
        rangebar.setThumbIndices(initialAgeValue, (maxAgeValue - 1));

        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar,
                                              int leftThumbIndex, int rightThumbIndex) {
                Log.i("leftThumbIndex", "" + leftThumbIndex);
                Log.i("rightThumbIndex", "" + rightThumbIndex);

                Global.setNotificationMinAge(getActivity(), minAge + leftThumbIndex);
                // Saves minAge + right index + 1, the displayed upper age.
                Global.setNotificationMaxAge(getActivity(), (minAge + rightThumbIndex + 1));
                ageRangetv.setText((minAge + leftThumbIndex) + " - "
                        + (minAge + rightThumbIndex + 1));
                // Ages are stored on every thumb move, but the remote save waits for isRunning.
                if (isRunning)
                    Global.saveNotificationPreference(getActivity());

            }
        });

        searchDistsb
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Distance changes are stored in onProgressChanged during the drag. The
                        // preference is saved only here, when the touch ends and isRunning is
                        // true.
                        if (isRunning)
                            Global.saveNotificationPreference(getActivity());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Zero maps to the base distance, Global.initialSearchValue.
                        if (progress == 0) {
                            searchDisttv.setText(Global.initialSearchValue
                                    + " Miles");
                            Global.setNotificationSearchDist(getActivity(), Global.initialSearchValue);
                        } else {
                            // Progress snaps down to a multiple of 10. For a progress of 27,
                            // setProgress sets 20 and this listener runs again with 20, which
                            // leaves the bar unchanged. The stored distance is
                            // Global.initialSearchValue plus the snapped value.
                            int progressValue = ((progress / 10) * 10);
                            seekBar.setProgress(progressValue);

                            searchDisttv.setText((Global.initialSearchValue + progressValue) + " Miles");
                            Global.setNotificationSearchDist(getActivity(),
                                    Global.initialSearchValue + progressValue);
                        }
                    }
                });

        switchNotification
                .setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        Global.setIsNotification(getActivity(), isChecked);
                        if (isRunning)
                            Global.saveNotificationPreference(getActivity());
                    }
                });

        switchMale.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The label lists both genders, one of them, or nothing. It is built from this
                // switch's new state and the women switch's current state, and the women listener
                // mirrors this logic.
                if (switchFemale.isChecked()) {
                    if (isChecked) {
                        notificationShowMetv.setText("Men, Women");
                    } else {
                        notificationShowMetv.setText("Women");
                    }
                } else {
                    if (isChecked) {
                        notificationShowMetv.setText("Men");
                    } else {
                        notificationShowMetv.setText("");
                    }
                }
                isNotificationMen = isChecked;

                Global.setIsNotificationMen(getActivity(), isChecked);
                if (isRunning)
                    Global.saveNotificationPreference(getActivity());
            }
        });

        switchFemale.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (switchMale.isChecked()) {
                    if (isChecked) {
                        notificationShowMetv.setText("Men, Women");
                    } else {
                        notificationShowMetv.setText("Men");
                    }
                } else {
                    if (isChecked) {
                        notificationShowMetv.setText("Women");
                    } else {
                        notificationShowMetv.setText("");
                    }
                }
                isNotificationWomen = isChecked;

                Global.setIsNotificationWomen(getActivity(), isChecked);
                if (isRunning)
                    Global.saveNotificationPreference(getActivity());
            }
        });

        // The Handler is created on the main thread, so the restore runs there 250 ms after the
        // view is created. isRunning is set only after the switches and label are restored without
        // an exception.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    switchMale.doChecked(Global
                            .getIsNotificationMen(getActivity()));
                    switchFemale.doChecked(Global
                            .getIsNotificationWomen(getActivity()));
                    switchNotification.doChecked(Global
                            .getIsNotification(getActivity()));

                    if (switchMale.isChecked()) {
                        if (switchFemale.isChecked()) {
                            notificationShowMetv.setText("Men, Women");
                        } else {
                            notificationShowMetv.setText("Men");
                        }
                    } else {
                        if (switchFemale.isChecked()) {
                            notificationShowMetv.setText("Women");
                        }
                    }

                    isRunning = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);

        return rootView;
    }

}
