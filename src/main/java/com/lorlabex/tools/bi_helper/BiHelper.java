/*
 * Sends the SDK's analytics (BI) events. The BI server is not part of this project, so each event
 * is written to the log instead of being posted.
 */
package com.lorlabex.tools.bi_helper;

import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public final class BiHelper {

    private BiHelper() {}

    public static void sendBi(JSONObject params) {
        KGLog.i("[sdk-log-bi]", "[BiHelper|sendBi]==> ", params);
    }
}
