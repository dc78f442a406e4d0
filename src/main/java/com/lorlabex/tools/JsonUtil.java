/*
 * JSON helpers of the KG SDK that never throw checked exceptions.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    private JsonUtil() {}

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "[JsonUtil|put]==> key: " + key, e);
        }
    }

    /**
     * Empty or malformed text gives an empty object.
     */
    public static JSONObject buildJSONObject(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                KGLog.w("[sdk-log]", "[JsonUtil|buildJSONObject]==> not a json object: " + text);
            }
        }
        return new JSONObject();
    }
}
