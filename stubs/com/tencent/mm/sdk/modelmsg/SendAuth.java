/*
 * Stand-in for the WeChat SDK's SendAuth: the sign-in request (wx_type "auth") and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Req sends scope and state by plain keys; Resp adds code, state, url, lang and country.
 */
public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle b) {
            b.putString("wx_type", "auth");
            b.putString("scope", scope);
            b.putString("state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String url;
        public String lang;
        public String country;

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("code");
            state = b.getString("state");
            url = b.getString("url");
            lang = b.getString("lang");
            country = b.getString("country");
        }
    }
}
