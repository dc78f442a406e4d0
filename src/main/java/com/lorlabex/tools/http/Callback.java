package com.lorlabex.tools.http;

/**
 * Answer of a KGRequest, called on the main thread: onResponse for a 2xx answer, onError for any
 * other answer or a failed request.
 */
public interface Callback {
    void onResponse(KGResponse response);

    void onError(KGResponse error);
}
