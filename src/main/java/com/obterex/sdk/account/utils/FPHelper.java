/*
 * Opens the agreements in a browser; their addresses are string resources of the app.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fun.sdk.base.utils.FunResUtil;

public class FPHelper {
    public static void openPrivacyAgreement(Context context) {
        open(context, "fp_account_ui__privacy_url");
    }

    public static void openUserAgreement(Context context) {
        open(context, "fp_account_ui__user_agreement_url");
    }

    private static void open(Context context, String urlName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FunResUtil.getString(urlName))));
    }
}
