/*
 * Stand-in for the WeChat SDK's PayReq: the pay request (wx_type "pay"), its fields sent under their own names.
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public void toBundle(Bundle b) {
        b.putString("wx_type", "pay");
        b.putString("appId", appId);
        b.putString("partnerId", partnerId);
        b.putString("prepayId", prepayId);
        b.putString("nonceStr", nonceStr);
        b.putString("timeStamp", timeStamp);
        b.putString("packageValue", packageValue);
        b.putString("sign", sign);
        b.putString("extData", extData);
    }
}
