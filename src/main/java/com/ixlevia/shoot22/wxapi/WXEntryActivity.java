/*
 * Receives WeChat's callbacks: each intent, at create or when the activity is reused, goes through
 * KGWechatHelper's wxAPI, which calls onResp back. Sign-in and pay answers go to the helper, and
 * the activity then closes.
 */
package com.ixlevia.shoot22.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlabex.sdk.Social.KGWechatHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers sign-in here: the SendAuth.Resp goes to KGWechatHelper.onWechatAuthFinish, and
 * a PayResp (WXPayEntryActivity) to onWechatPurchaseFinish.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent matching the newest WeChat answer.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        KGWechatHelper.getInstance().wxAPI.handleIntent(intent, this);
        // finish follows handleIntent so the activity closes right after each answer.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than these two are dropped.
        if (resp instanceof SendAuth.Resp) {
            KGWechatHelper.getInstance().onWechatAuthFinish(resp);
        } else if (resp instanceof PayResp) {
            KGWechatHelper.getInstance().onWechatPurchaseFinish(resp);
        }
    }
}
