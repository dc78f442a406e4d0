package com.android.billingclient.api;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Test code only: puts a paid purchase into the Play store stand-in, which on its own answers
 * unpaid.
 */
public final class PaidPurchases {

    private PaidPurchases() {}

    /**
     * The user has paid for productId: the store now owns an unacknowledged purchase of it, carrying
     * the obfuscated ids of the last flow launched for that product. Call it on the main thread.
     */
    public static Purchase add(String productId) throws Exception {
        String[] ids = BillingClient.FLOWS.getOrDefault(productId, new String[2]);
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + token.substring(0, 8))
                .put("packageName", BillingClient.packageName)
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", token)
                .put("acknowledged", false)
                .putOpt("obfuscatedAccountId", ids[0])
                .putOpt("obfuscatedProfileId", ids[1]);
        BillingClient.OWNED.put(token, json);
        return BillingClient.signed(json);
    }
}
