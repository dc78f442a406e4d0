/*
 * Stand-in for Play Billing's BillingClient, an outside SDK that the build does not download, with
 * the Play store behind it. It connects OK and answers product queries from catalogue.json (next to
 * this file, read from the class path), leaving out ids it does not list. With the system property
 * billing.unavailable set to true the device has no Play Billing: setup answers BILLING_UNAVAILABLE
 * and the unbound client answers every call SERVICE_DISCONNECTED. It answers unpaid: a
 * launched purchase flow ends in onPurchasesUpdated(USER_CANCELED). It owns no purchase unless test
 * code adds one to OWNED; consume and acknowledge of a token it doesn't own answer ITEM_NOT_OWNED.
 * Every answer comes on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface InAppMessageCategoryId {
        int TRANSACTIONAL = 2;
    }

    public interface InAppMessageResponseCode {
        int NO_ACTION_NEEDED = 0;
        int SUBSCRIPTION_STATUS_UPDATED = 1;
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface InAppMessageResponseListener {
        void onInAppMessageResponse(InAppMessageResult result);
    }

    public static final class InAppMessageResult {
        private final int responseCode;

        InAppMessageResult(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    private interface Answer {
        void run() throws Exception;
    }

    // The store's state, shared by every client as the device's Play account is; only touched on
    // the main looper.
    private static JSONArray catalogue;
    static String packageName;
    /** Owned purchases: token to the purchase's JSON. */
    static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();
    /** The obfuscated {account, profile} ids of the last flow launched for each product. */
    static final Map<String, String[]> FLOWS = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = !Boolean.getBoolean("billing.unavailable");
            stateListener.onBillingSetupFinished(result(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                JSONObject item = catalogueItem(product.productId);
                if (ready && item != null && item.getString("type").equals(product.productType)) {
                    found.add(new ProductDetails(item));
                }
            }
            l.onProductDetailsResponse(answer(BillingResponseCode.OK), found);
        });
    }

    /** The stand-in store takes no payment: the flow ends as if the user closed the purchase screen. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            FLOWS.put(p.productDetails.getProductId(),
                    new String[]{params.obfuscatedAccountId, params.obfuscatedProfileId});
        }
        post(() -> listener.onPurchasesUpdated(answer(BillingResponseCode.USER_CANCELED), null));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (JSONObject json : OWNED.values()) {
                JSONObject item = catalogueItem(json.getString("productId"));
                if (ready && item != null && item.getString("type").equals(params.productType)) {
                    found.add(signed(json));
                }
            }
            l.onQueryPurchasesResponse(answer(BillingResponseCode.OK), found);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        post(() -> l.onConsumeResponse(answer(ready && OWNED.remove(params.purchaseToken) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        post(() -> {
            JSONObject json = ready ? OWNED.get(params.purchaseToken) : null;
            if (json != null) {
                json.put("acknowledged", true);
            }
            l.onAcknowledgePurchaseResponse(answer(json != null
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    /** The store has no messages to show. */
    public void showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        post(() -> l.onInAppMessageResponse(new InAppMessageResult(InAppMessageResponseCode.NO_ACTION_NEEDED)));
    }

    /** The stand-in store has no Play key: a purchase is signed with the SHA-256 digest of its JSON. */
    static Purchase signed(JSONObject json) throws Exception {
        String text = json.toString();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
    }

    private static JSONObject catalogueItem(String productId) throws Exception {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
                catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("productId").equals(productId)) {
                return catalogue.getJSONObject(i);
            }
        }
        return null;
    }

    /** A client whose setup failed is not bound: it answers SERVICE_DISCONNECTED instead of code. */
    private BillingResult answer(int code) {
        return result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                answer.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
