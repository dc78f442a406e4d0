/*
 * Resources of the host app looked up by name, so SDK code needs no R class; view ids for views
 * built in code.
 */
package com.fun.sdk.base.utils;

import android.content.Context;
import android.view.View;

import com.fun.sdk.base.FunSdk;

public class FunResUtil {
    public static int generateViewId() {
        return View.generateViewId();
    }

    public static String getString(String name) {
        return FunSdk.getActivity().getString(getId(name, "string"));
    }

    /**
     * The id of the drawable with this name, for setBackgroundResource.
     */
    public static int getDrawable(String name) {
        return getId(name, "drawable");
    }

    private static int getId(String name, String type) {
        Context context = FunSdk.getActivity();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
