/*
 * Short or long toasts of the account SDK, shown over FunSdk's activity.
 */
package com.obterex.sdk.account.utils;

import android.widget.Toast;

import com.fun.sdk.base.FunSdk;

public class FPToast {
    public static void show(String msg, boolean isLong) {
        Toast.makeText(FunSdk.getActivity(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
