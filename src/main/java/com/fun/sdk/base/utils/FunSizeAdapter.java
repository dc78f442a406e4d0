/*
 * Scales sizes given in design units (a design screen of designWidth x designHeight) to pixels of
 * the real screen, with one factor for both directions so the layout keeps its proportions.
 */
package com.fun.sdk.base.utils;

import android.util.DisplayMetrics;

import com.fun.sdk.base.FunSdk;

public class FunSizeAdapter {
    private final int scWidth;
    private final float scale;

    private FunSizeAdapter(int designWidth, int designHeight) {
        DisplayMetrics dm = FunSdk.getActivity().getResources().getDisplayMetrics();
        scWidth = dm.widthPixels;
        scale = Math.min(dm.widthPixels / (float) designWidth, dm.heightPixels / (float) designHeight);
    }

    public static FunSizeAdapter obtain(int designWidth, int designHeight) {
        return new FunSizeAdapter(designWidth, designHeight);
    }

    /**
     * Screen width in pixels.
     */
    public int scWidth() {
        return scWidth;
    }

    public int realSize(float size) {
        return Math.round(size * scale);
    }

    public float realSizeF(int size) {
        return size * scale;
    }
}
