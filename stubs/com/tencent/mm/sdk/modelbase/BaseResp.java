/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer, read by IWXAPI.handleIntent from a result intent.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /** Reads extras "errCode" (int), "errStr" and "transaction"; subclasses add their own. */
    public void fromBundle(Bundle b) {
        errCode = b.getInt("errCode");
        errStr = b.getString("errStr");
        transaction = b.getString("transaction");
    }
}
