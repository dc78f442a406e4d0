/*
 * Text direction of the current language.
 */
package com.fun.sdk.base.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Reads the direction from the default locale alone, so a view's own layoutDirection setting plays
 * no part.
 */
public class FunLanguageUtils {
    public static boolean isLTR() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
    }
}
