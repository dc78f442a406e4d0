/*
 * Stand-in for the WeChat SDK's PayResp: the pay answer (wx_type "pay", extra "prepayId").
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public void fromBundle(Bundle b) {
        super.fromBundle(b);
        prepayId = b.getString("prepayId");
    }
}
