/*
 * Stand-in for the WeChat SDK's BaseReq: a request that IWXAPI.sendReq carries to WeChat as intent extras.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    /** Writes "wx_type" and the request's fields (by their names) into the request intent's extras. */
    public abstract void toBundle(Bundle b);
}
