/*
 * The "nothing here" text of an empty list, with wrap-content layout params set so the caller can
 * copy them.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunSizeAdapter;

public class EmptyView extends TextView {
    private EmptyView(Context context) {
        super(context);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter size) {
        EmptyView view = new EmptyView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#999999"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.realSizeF(26));
        view.setText(FunResUtil.getString("fp_account_ui__empty"));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
