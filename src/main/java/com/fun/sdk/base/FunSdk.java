/*
 * Entry of the account SDK: the host calls init with its activity, which the SDK's views, toasts
 * and resource look-ups then use.
 */
package com.fun.sdk.base;

import android.app.Activity;

public class FunSdk {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
