/*
 * Receives KGGooglePayment's results: each is a JSON object whose errorCode is 0 on success.
 */
package com.lorlabex.payment.google;

import org.json.JSONObject;

public interface KGGooglePayCallback {

    void onGetProductList(JSONObject result);

    void onPayResult(JSONObject result);

    void onConsumeResult(JSONObject result);
}
