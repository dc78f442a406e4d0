/*
 * A network error message with a retry button; the button runs the runnable given last (none
 * while it is null). Its wrap-content layout params are set so the caller can copy them.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunSizeAdapter;

public class NetWorkErrView extends LinearLayout {
    private Runnable run;

    private NetWorkErrView(Context context) {
        super(context);
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter size, Runnable run) {
        NetWorkErrView view = new NetWorkErrView(context);
        view.run = run;
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.parseColor("#999999"));
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.realSizeF(26));
        tvMsg.setText(FunResUtil.getString("fp_account_ui__network_err"));
        view.addView(tvMsg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView btnRetry = new TextView(context);
        btnRetry.setGravity(Gravity.CENTER);
        btnRetry.setTextColor(Color.parseColor("#C3C3C3"));
        btnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.realSizeF(24));
        btnRetry.setText(FunResUtil.getString("fp_account_ui__retry"));
        btnRetry.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        btnRetry.setOnClickListener(v -> {
            if (view.run != null) view.run.run();
        });
        LayoutParams lpRetry = new LayoutParams(size.realSize(149), size.realSize(49));
        lpRetry.topMargin = size.realSize(24);
        view.addView(btnRetry, lpRetry);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }
}
