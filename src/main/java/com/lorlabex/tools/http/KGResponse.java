/*
 * The answer to a KGRequest: the HTTP status (-1 when the request failed) and the body text.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class KGResponse {

    private final int mCode;
    private final String mBody;

    KGResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public String string() {
        return mBody;
    }

    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(mBody);
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + mCode + ", body=" + mBody + "}";
    }
}
