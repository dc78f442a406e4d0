/*
 * Wraps the Play Billing client as one shared instance that loads product details, launches
 * purchases, reports results and consumes or acknowledges finished orders. Every billing call goes
 * through execute, which runs the work at once when the client is bound and otherwise connects
 * first and runs it from the setup callback. initProductList must run before pay or
 * consumePurchase, since it sets the callback and creates the product map that pay reads. Purchase
 * results arrive through onPurchasesUpdated and, for stored orders, checkOwnedPurchases; both pass
 * through handlePurchase and leave as JSON through the callback. Every result object carries
 * errorCode, which is 0 on success.
 */
package com.lorlabex.payment.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGGooglePayment implements PurchasesUpdatedListener {

    public static final String TAG = "[sdk-log-gp-pay]";
    /**
     * Created lazily by Instance(); the constructor builds the client but does not connect, so the
     * first execute call opens the connection.
     */
    private static KGGooglePayment instance;

    private final BillingClient mBillingClient;

    /**
     * Written only by the connection listener: true after a successful setup, false after a failed
     * setup or a disconnect, so the next execute reconnects.
     */
    private volatile boolean isBindSuccess;

    /**
     * Receives every result, but is assigned only in initProductList, so all other entry points
     * depend on that call having run.
     */
    private KGGooglePayCallback mCallback;

    /**
     * Product ID to details. Each initProductList call replaces it with a new empty map,
     * querySkuDetails fills it, and pay looks products up here.
     */
    private HashMap<String, ProductDetails> mSkuDetailMap;

    private KGGooglePayment() {
        Version.print();
        // enablePendingPurchases lets pending orders reach onPurchasesUpdated, where
        // handlePurchase reports them with code 52008 instead of a purchase.
        mBillingClient = BillingClient.newBuilder(KGTools.getAppContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // 添加检查订单接口
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onRestarted(Activity activity) {
                // Each time an activity restarts, stored purchases are queried again, so orders
                // left unconsumed or unacknowledged are reported through onPayResult once more.
                checkOwnedPurchases();
            }
        });
    }

    /**
     * Synchronized so two threads calling at once cannot each build their own billing client and
     * listener.
     */
    public static synchronized KGGooglePayment Instance() {
        if (instance == null) {
            instance = new KGGooglePayment();
        }
        return instance;
    }

    // 查询订单返回结果
    private interface OnComplete<T> {
        /**
         * type is a label: "" or "productList is empty" from querySkuDetails, or "consume" or
         * "acknowledge" from consumePurchase, where it is written into the message.
         */
        void onCallback(T data, String type);
    }

    /**
     * productIds is a JSON array string such as ["gem.100","vip.sub"]; isSub puts "vip.sub" in the
     * subscription list and "gem.100" in the in-app list. If parsing fails, the error is only
     * logged and onGetProductList is not called.
     */
    public void initProductList(String productIds, KGGooglePayCallback callback) {

        this.mCallback = callback;
        try {
            JSONArray productArr = new JSONArray(productIds);
            List<String> iapListCustom = new ArrayList<>();
            List<String> subListCustom = new ArrayList<>();
            for (int i = 0; i < productArr.length(); i++) {
                String productId = productArr.getString(i);
                if (isSub(productId)) {
                    subListCustom.add(productId);
                } else {
                    iapListCustom.add(productId);
                }
            }
            mSkuDetailMap = new HashMap<>();
            // The queries are chained: the subscription query starts only after the in-app one
            // calls back, and callbackSkuDetailData runs once after both, so both result sets are
            // in the map before it is read.
            querySkuDetails(BillingClient.ProductType.INAPP, iapListCustom, (data, type) ->
                    querySkuDetails(BillingClient.ProductType.SUBS, subListCustom, (res, type1) ->
                            callbackSkuDetailData()));
        } catch (Exception e) {
            KGLog.e(TAG, "[KGGooglePayment|initProductList] init product list failed", e);
        }
    }

    /**
     * 支付
     *
     * @param productId 商品ID
     * @param payload   透传参数
     */
    public void pay(final String productId, final String payload, String uid) {
        // uid, when not empty, goes to Play as "u." + uid, and payload goes as the profile ID;
        // toPurchaseJson reads them back. The purchase result is not returned here but arrives
        // later in onPurchasesUpdated.
        execute(() -> {
            // build sku details
            final ProductDetails productDetails = mSkuDetailMap.get(productId);
            // A product missing from the map, because it was never queried or Play returned no
            // details for it, fails at once with code 52001.
            if (productDetails != null) {
                KGLog.i(TAG, "[KGGooglePayment|pay]==> sku: ", productDetails.toString());
                String offerToken = null;
                // Only subscriptions have offer details; the first offer's token is used, and
                // in-app products are launched without a token.
                if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                    // 默认只使用第一组设置的促销
                    offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                }
                // The current activity is read here, before the switch to the UI thread, and
                // passed to launchBillingFlow.
                final Activity activity = KGTools.getActivity();
                final List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder productDetailBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);
                if (!TextUtils.isEmpty(offerToken)) {
                    productDetailBuilder.setOfferToken(offerToken);
                }
                productDetailsParams.add(productDetailBuilder.build());
                // Analytics errors are caught and logged so they can never stop the purchase from
                // launching.
                try {
                    JSONObject params = new JSONObject();
                    JsonUtil.put(params, "event", "sdk_pay_start_native");
                    JsonUtil.put(params, "productId", productId);
                    JsonUtil.put(params, "payload", fixNull(payload));
                    JsonUtil.put(params, "channel", "google");
                    BiHelper.sendBi(params);
                } catch (Throwable th) {
                    Log.d(TAG, "KGGooglePayment.pay report bi error", th);
                }
                // Posted to the UI thread because launchBillingFlow opens the Play purchase screen
                // over the activity.
                ThreadUtil.runOnUI(() -> {
                    BillingFlowParams.Builder requestBuilder = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParams)
                            .setIsOfferPersonalized(true)
                            .setObfuscatedProfileId(fixNull(payload));
                    if (!TextUtils.isEmpty(uid)) {
                        requestBuilder.setObfuscatedAccountId("u." + uid);
                    }
                    mBillingClient.launchBillingFlow(activity, requestBuilder.build());
                });
            } else {
                mCallback.onPayResult(getFailJson(52001, "[GooglePlay] init productInfo fail！"));
            }
        });
    }

    /**
     * purchaseJsonString is the object built by toPurchaseJson, read back for productId, order_id,
     * payload, token, original_json and signature. Subscriptions are acknowledged and other
     * products consumed, and each outcome goes to onConsumeResult with order_id, productId and
     * payload copied back.
     */
    public void consumePurchase(final String purchaseJsonString) {
        KGLog.i(TAG, "KGGooglePayment.consumePurchase: ", purchaseJsonString);
        execute(() -> ThreadUtil.start(() -> {
            JSONObject jsonObj = JsonUtil.buildJSONObject(purchaseJsonString);
            String productId = jsonObj.optString("productId");
            OnComplete<BillingResult> completeCallback = ((billingResult, type) -> {
                String orderId = jsonObj.optString("order_id");
                JSONObject retData;
                // On OK, errorCode is 0 and the message names the action; otherwise the billing
                // response code itself becomes errorCode.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    retData = getSuccessJson("order_id", orderId, "GooglePlay: " + type + " purchase success");
                } else {
                    retData = getFailJson(billingResult.getResponseCode(), "GooglePlay: " + type + " purchase not ok...");
                    JsonUtil.put(retData, "order_id", orderId);
                }
                JsonUtil.put(retData, "productId", productId);
                JsonUtil.put(retData, "payload", jsonObj.optString("payload"));
                mCallback.onConsumeResult(retData);
            });
            final String token = jsonObj.optString("token");
            // Subscriptions are acknowledged rather than consumed, and the return keeps them out
            // of the consume path below.
            if (isSub(productId)) {
                try {
                    String originalJson = jsonObj.optString("original_json","{}");
                    String signature = jsonObj.optString("signature");
                    // The Purchase is rebuilt from the stored original JSON only to read its
                    // acknowledged flag; only an unacknowledged subscription is sent to
                    // acknowledgePurchase and then on to onConsumeResult.
                    Purchase purchase = new Purchase(originalJson, signature);
                    if (!purchase.isAcknowledged()){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(token)
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ((billingAcknowledgedResult -> {
                            completeCallback.onCallback(billingAcknowledgedResult, "acknowledge");
                        })));
                    }
                } catch (Exception acknowledgeException) {
                    KGLog.e(TAG, "Acknowledge fail", acknowledgeException);
                }
                return;
            }
            // Consuming an in-app item clears its ownership on Play, so the same product can be
            // bought again.
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            mBillingClient.consumeAsync(consumeParams, ((billingResult, s) -> {
                completeCallback.onCallback(billingResult, "consume");
            }));
        }));
    }

    /**
     * 链接支付SDK
     */
    private void connect(final Runnable runnable) {
        // Each call starts a new connection attempt. The runnable runs once setup finishes; after a
        // failed setup the unbound client answers its calls with an error code, which reaches the
        // caller's callback.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBindSuccess = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                    // After every successful setup, transactional in-app messages are offered on
                    // the current activity.
                    showInAppMessages(KGTools.getActivity());
                } else {
                    isBindSuccess = false;
                    KGLog.w_F(TAG, "[KGGooglePayment|connect|onBillingSetupFinished] code:{0}, msg:{1}", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                KGLog.w(TAG, "[KGGooglePayment|connect|onBillingServiceDisconnected]==> billing service disconnected");
                // Clearing the flag makes the next execute reconnect instead of calling an unbound
                // client.
                isBindSuccess = false;
            }
        });
    }

    /**
     * There is no queue: each call made while unbound starts its own connection and runs its own
     * runnable when that connection's setup finishes.
     */
    private void execute(Runnable runnable) {
        if (isBindSuccess) {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    /**
     * 查询商品详细信息
     *
     * @param productType 商品类型
     * @param skus        商品ID集合
     * @param l           完成回调
     */
    private void querySkuDetails(final String productType, final List<String> skus, final OnComplete<Boolean> l) {
        KGLog.i(TAG, "[KGGooglePayment|querySkuDetails]==> type: ", productType);
        // A null or empty list calls l at once, so the chain in initProductList still reaches
        // callbackSkuDetailData when one product type has no IDs.
        if (skus != null && !skus.isEmpty()) {
            execute(() -> ThreadUtil.start(() -> {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String productId : skus) {
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(productType)
                                    .build()
                    );
                }
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                // Details are merged into mSkuDetailMap by product ID. On a non-OK response
                // nothing is added, yet l still runs with true, so a failed query shows up only as
                // missing products.
                mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                    KGLog.i(TAG, "[KGGooglePayment|querySkuDetails]==> skuDetailList: ", productDetailsList);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (notEmpty(productDetailsList)) {
                            for (ProductDetails skuDetails : productDetailsList) {
                                mSkuDetailMap.put(skuDetails.getProductId(), skuDetails);
                            }
                        }
                    }
                    l.onCallback(true, "");
                });
            }));
        } else {
            l.onCallback(true, "productList is empty");
        }
    }

    private void callbackSkuDetailData() {
        // If neither query added anything, onGetProductList gets a failure with code 52001 and no
        // owned-purchase check follows.
        if (mSkuDetailMap == null || mSkuDetailMap.isEmpty()) {
            KGLog.i(TAG, "[KGGooglePayment|callbackSkuDetailData]==> sku is empty");
            mCallback.onGetProductList(getFailJson(52001, "[GooglePlay] IAP Connect Error!"));
            return;
        }

        JSONArray skuDetailArr = new JSONArray();
        for (ProductDetails skuDetails : mSkuDetailMap.values()) {
            skuDetailArr.put(toProductJson(skuDetails));
        }
        KGLog.i(TAG, "[KGGooglePayment|callbackSkuDetailData]==> find sku count: ", skuDetailArr.length());
        mCallback.onGetProductList(getSuccessJson("products", skuDetailArr, "GooglePlay: products init success"));
        // Owned purchases are checked only after the product list has been delivered;
        // checkOwnedPurchases then starts its own background thread.
        ThreadUtil.runOnUI(this::checkOwnedPurchases);
    }


    /**
     * 查询item_purchased
     */
    private void checkOwnedPurchases() {
        // Two independent async queries run here, and their callbacks may arrive in either order.
        // Every owned in-app purchase is reported, while subscriptions are reported only if they
        // are not yet acknowledged.
        execute(() -> ThreadUtil.start(() -> {
            //InApp
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            mBillingClient.queryPurchasesAsync(
                    params,
                    ((billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (notEmpty(list)) {
                                for (final Purchase purchase : list) {
                                    KGLog.i(TAG, "[KGGooglePayment|checkOwnedPurchases]==> owned purchase: ", purchase.getProducts());
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }));
            //Subscription
            params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            mBillingClient.queryPurchasesAsync(
                    params,
                    ((billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (notEmpty(list)) {
                                for (final Purchase purchase : list) {
                                    KGLog.i(TAG, "[KGGooglePayment|checkOwnedPurchases]==> owned purchase: ", purchase.getProducts(), purchase.getOrderId());
                                    if (!purchase.isAcknowledged()) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }
                    }));
        }));
    }

    private static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // logStr is appended to every failure message so the caller sees the raw billing code and
        // debug text.
        String logStr = StrUtil.formatStr("code:[{0}], msg:[{1}]", billingResult.getResponseCode(), billingResult.getDebugMessage());
        KGLog.i_F(TAG, "[KGGooglePayment|onPurchasesUpdated]==> code:{0}, msg:{1}", billingResult.getResponseCode(), billingResult.getDebugMessage());

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // On OK each purchase goes to handlePurchase, so one result can produce several
                // onPayResult calls.
                for (final Purchase purchase : list) {
                    handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                mCallback.onPayResult(getFailJson(52002, "GooglePlay: USER_CANCELED | " + logStr));
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                mCallback.onPayResult(getFailJson(52003, "GooglePlay: product unavailable ｜ " + logStr));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            // Both ownership codes share error 52004.
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                mCallback.onPayResult(getFailJson(52004, "GooglePlay: ITEM_ALREADY_OWNED | " + logStr));
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                mCallback.onPayResult(getFailJson(52007, "GooglePlay: DEVELOPER ERROR | " + logStr));
                break;

            // Every service or availability failure shares code 52006; any code not listed falls
            // to default and gets 52005.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                mCallback.onPayResult(getFailJson(52006, "GooglePlay: GOOGLE_SERVICE_ERROR ｜ " + logStr));
                break;
            default:
                mCallback.onPayResult(getFailJson(52005, "GooglePlay: UNKNOWN | " + logStr));
                break;
        }
    }

    /**
     * Always sets productId, title and description. Price fields are added only when price data
     * exists: the one-time offer for in-app products, or the first pricing phase of the first
     * offer for subscriptions.
     */
    private JSONObject toProductJson(ProductDetails skuDetails) {
        JSONObject productJson = new JSONObject();
        JsonUtil.put(productJson, "productId", skuDetails.getProductId());
        JsonUtil.put(productJson, "title", skuDetails.getTitle());
        JsonUtil.put(productJson, "description", skuDetails.getDescription());
        String priceCurrencyCode;
        String formattedPrice;
        String priceMicros;
        BigDecimal micros;
        if (BillingClient.ProductType.INAPP.equals(skuDetails.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails == null) {
                // Without a one-time offer the entry is returned with no price fields.
                return productJson;
            }
            priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            micros = new BigDecimal(oneTimePurchaseOfferDetails.getPriceAmountMicros());
            formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
        } else {
            if (skuDetails.getSubscriptionOfferDetails() == null
                    || skuDetails.getSubscriptionOfferDetails().isEmpty()
                    || skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
                return productJson;
            }
            ProductDetails.PricingPhase pricingPhase = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
            micros = new BigDecimal(pricingPhase.getPriceAmountMicros());
            formattedPrice = pricingPhase.getFormattedPrice();
        }
        JsonUtil.put(productJson, "price_currency_code", priceCurrencyCode);
        // The micros value is divided by one million and rounded half up to two decimals: 1990000
        // becomes "1.99" and 1234567 becomes "1.23". That string, not the raw micros, is stored
        // under price_amount_micros.
        priceMicros = micros.divide(new BigDecimal("1000000"), 2, BigDecimal.ROUND_HALF_UP)
                .toPlainString();
        JsonUtil.put(productJson, "price_amount_micros", priceMicros);
        JsonUtil.put(productJson, "price", formattedPrice);
        return productJson;
    }

    private void handlePurchase(Purchase purchase) {
        // Only the PURCHASED state yields a purchase JSON; any other state, such as pending, is
        // reported as failure 52008 with no order data.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            mCallback.onPayResult(toPurchaseJson(purchase));
        } else {
            mCallback.onPayResult(getFailJson(52008, "GooglePlay: Pending pay!"));
        }
    }

    /**
     * Its output is the string consumePurchase later parses, so these key names must stay in step
     * with the keys read there.
     */
    private JSONObject toPurchaseJson(Purchase purchase) {

        JSONObject json = new JSONObject();
        try {
            // Only the first product of the purchase is reported.
            final String productId = purchase.getProducts().get(0);
            json.put("order_id", purchase.getOrderId());
            json.put("package_name", purchase.getPackageName());
            json.put("productId", productId);
            json.put("purchase_time", purchase.getPurchaseTime());
            json.put("purchase_state", purchase.getPurchaseState());
            String payload = null;
            // payload comes from the profile ID set in pay and falls back to the account ID ("u."
            // + uid). If both are empty it stays null, and fixNull writes it as "null".
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                payload = accountIdentifiers.getObfuscatedProfileId();
                if (TextUtils.isEmpty(payload)) {
                    payload = accountIdentifiers.getObfuscatedAccountId();
                }
                if (TextUtils.isEmpty(payload)) {
                    payload = null;
                }
            }
            // Analytics errors are caught so they cannot prevent the purchase JSON from being
            // built.
            try {
                JSONObject params = new JSONObject();
                JsonUtil.put(params, "event", "sdk_pay_result_native");
                JsonUtil.put(params, "payload", fixNull(payload));
                JsonUtil.put(params, "channel", "google");
                JsonUtil.put(params, "productId", productId);
                JsonUtil.put(params, "original_json", purchase.getOriginalJson());
                BiHelper.sendBi(params);
            } catch (Throwable th) {
                Log.d(TAG, "KGGooglePayment.toPurchaseJson: report bi error", th);
            }
            json.put("payload", fixNull(payload));
            json.put("token", purchase.getPurchaseToken());
            json.put("signature", purchase.getSignature());
            json.put("original_json", purchase.getOriginalJson());
            // errorCode 0 gives the same success marker as getSuccessJson output.
            json.put("errorCode", 0);
            json.put("errorMessage", "[GooglePlay] Order state success!");
        } catch (JSONException e) {
            KGLog.e(TAG, "[KGGooglePayment|toPurchaseJson]==> to purchase json failed", e);
        }
        return json;
    }

    /**
     * Always writes errorCode 0 and the message, plus one payload entry, for example "products"
     * with the product array or "order_id" with the order ID.
     */
    private JSONObject getSuccessJson(final String key, final Object value, final String msg) {
        JSONObject retData = new JSONObject();
        JsonUtil.put(retData, "errorCode", 0);
        JsonUtil.put(retData, "errorMessage", msg);
        JsonUtil.put(retData, key, value);
        return retData;
    }

    /**
     * Carries only the code and message; callers add fields such as order_id themselves.
     */
    private JSONObject getFailJson(final int code, final String msg) {
        JSONObject retData = new JSONObject();
        JsonUtil.put(retData, "errorCode", code);
        JsonUtil.put(retData, "errorMessage", msg);
        return retData;
    }


    private void showInAppMessages(final Activity activity) {
        // Check if code is running in activity that is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The finishing check is repeated on the UI thread because the activity can finish between
        // posting and running.
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && mBillingClient != null && mBillingClient.isReady()) {
                InAppMessageParams params = InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(BillingClient.InAppMessageCategoryId.TRANSACTIONAL)
                        .build();
                mBillingClient.showInAppMessages(activity, params, inAppMessageResult -> {
                    if (inAppMessageResult.getResponseCode() == BillingClient.InAppMessageResponseCode.NO_ACTION_NEEDED) {
                        Log.d(TAG, "KGGooglePayment.showInAppMessages: NO_ACTION_NEEDED");
                    } else if (inAppMessageResult.getResponseCode() == BillingClient.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                        // When Play reports an updated subscription status, owned purchases are
                        // queried again so the change reaches the callback.
                        checkOwnedPurchases();
                    }
                });
            }
        });
    }


    private boolean isSub(String productId) {
        // Whether a product is a subscription depends only on its ID: "vip.subscription.month" and
        // "gold.sub" count as subscriptions, "gold.sub2" does not.
        return productId != null && (productId.contains("subscription") || productId.endsWith(".sub"));
    }

    private static String fixNull(String str) {
        // Turns null into the string "null", so the field is always present in JSON and in billing
        // parameters.
        return str == null ? "null" : str;
    }
}
