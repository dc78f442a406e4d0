/*
 * BI events of the account SDK. The analytics server is not here, so each event is written to
 * the log as JSON.
 */
package com.fun.sdk.base.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FunBiUtils {
    private static final String TAG = "[fun-sdk-bi]";

    /**
     * A click in the user center: action names the control, uid the signed-in user.
     */
    public static void clickUserCenter(String action, String uid) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", "click_user_center");
            event.put("action", action);
            event.put("fp_uid", uid);
        } catch (JSONException ignored) {
            // keys and values are plain strings
        }
        Log.i(TAG, event.toString());
    }
}
