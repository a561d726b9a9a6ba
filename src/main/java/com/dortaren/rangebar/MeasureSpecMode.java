package com.dortaren.rangebar;

import android.view.View;

/**
 * Wraps the View.MeasureSpec mode constants so measure logic can switch over an enum.
 */
public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    private MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Extracts the mode bits from a packed measure spec; returns null only if they match none of
     * the three constants.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        final int modeValue = View.MeasureSpec.getMode(measureSpec);
        MeasureSpecMode underThisMode = null;
        // Just iterates through all of the modes and finds which is associated
        // with the value we're looking for
        for (MeasureSpecMode mode : values()) {
            if (mode.getModeValue() == modeValue) {
                underThisMode = mode;
                break;
            }
        }
        return underThisMode;
    }
}
