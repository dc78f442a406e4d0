/*
 * An HTTP request of the KG SDK: new KGRequest().get().url(u).callback(cb).start() sends a GET off
 * the main thread and answers the callback on the main thread.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KGRequest {

    /**
     * Applies to connecting and to each read separately.
     */
    private static final int TIMEOUT_MS = 15000;

    private String mUrl;
    private Callback mCallback;

    /**
     * GET is the only method the SDK sends.
     */
    public KGRequest get() {
        // Sets nothing: execute always sends GET whether or not this is called.
        return this;
    }

    public KGRequest url(String url) {
        mUrl = url;
        return this;
    }

    public KGRequest callback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void start() {
        // The connection runs on a new worker thread, one per start call, so start may be called
        // from the main thread.
        ThreadUtil.start(() -> {
            KGResponse response = execute();
            if (mCallback != null) {
                // The answer is posted to the main looper, so callbacks can touch views.
                ThreadUtil.runOnUI(() -> {
                    // A 2xx status goes to onResponse; 3xx, 4xx, 5xx or the -1 of a failed request
                    // goes to onError.
                    if (response.isSuccessful()) {
                        mCallback.onResponse(response);
                    } else {
                        mCallback.onError(response);
                    }
                });
            }
        });
    }

    private KGResponse execute() {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            is = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            return new KGResponse(code, is == null ? "" : KGTools.readText(is));
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGRequest|execute]==> request failed", e);
            // -1 marks that no HTTP answer came, with a null body, which toJSONObject turns into
            // an empty object; a null or malformed URL also ends here, as MalformedURLException is
            // an IOException.
            return new KGResponse(-1, null);
        } finally {
            KGTools.closeIO(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
