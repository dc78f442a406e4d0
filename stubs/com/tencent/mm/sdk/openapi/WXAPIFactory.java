/*
 * Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI.
 * WeChat is "installed" when the package manager holds com.tencent.mm.
 * sendReq starts an intent (action com.tencent.mm.sdk.REQ, package com.tencent.mm) whose extras are
 * "wx_app_id", "wx_caller" (the app's package, where WeChat answers: <package>.wxapi.WXEntryActivity for
 * sign-in, WXPayEntryActivity for pay) and the request's own (BaseReq.toBundle).
 * handleIntent reads an answer intent: "wx_type" "auth" gives SendAuth.Resp, "pay" gives PayResp (fields as
 * in BaseResp.fromBundle and the subclasses); an intent without "wx_type" is no WeChat answer (false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    static final String WX_PACKAGE = "com.tencent.mm";
    /** The API level an installed WeChat reports; pay needs 0x22000001 or more. */
    static final int WX_SUPPORT_API = 0x27000D00;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? WX_SUPPORT_API : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent("com.tencent.mm.sdk.REQ").setPackage(WX_PACKAGE)
                    .putExtras(extras)
                    .putExtra("wx_app_id", appId)
                    .putExtra("wx_caller", context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            String type = b == null ? null : b.getString("wx_type");
            BaseResp resp = "auth".equals(type) ? new SendAuth.Resp() : "pay".equals(type) ? new PayResp() : null;
            if (resp == null) {
                return false;
            }
            resp.fromBundle(b);
            handler.onResp(resp);
            return true;
        }
    }
}
