package com.lorlabex.payment.google;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PaidPurchases;
import com.android.billingclient.api.Purchase;
import com.ixlevia.shoot22.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KGGooglePaymentTest {
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> pays = new ArrayList<>();
    private final List<JSONObject> consumes = new ArrayList<>();
    private final KGGooglePayCallback cb = new KGGooglePayCallback() {
        public void onGetProductList(JSONObject r) { products.add(r); }
        public void onPayResult(JSONObject r) { pays.add(r); }
        public void onConsumeResult(JSONObject r) { consumes.add(r); }
    };
    private ActivityController<MainActivity> app;
    private KGGooglePayment pay;

    @Before
    public void start() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        pay = KGGooglePayment.Instance();
    }

    /** Runs the main looper until list holds n answers (background work answers through it). */
    private JSONObject await(List<JSONObject> list, int n) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, list.size());
        return list.get(n - 1);
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Map<String, JSONObject> byId(JSONArray arr) throws Exception {
        Map<String, JSONObject> map = new HashMap<>();
        for (int i = 0; i < arr.length(); i++) {
            map.put(arr.getJSONObject(i).getString("productId"), arr.getJSONObject(i));
        }
        return map;
    }

    @Test
    public void productListGivesCatalogueProducts() throws Exception {
        pay.initProductList("[\"gem.100\",\"vip.sub\",\"no.such\"]", cb);
        JSONObject r = await(products, 1);
        assertEquals(0, r.getInt("errorCode"));
        Map<String, JSONObject> list = byId(r.getJSONArray("products"));
        assertEquals(2, list.size());
        JSONObject gem = list.get("gem.100");
        assertEquals("100 Gems", gem.getString("title"));
        assertEquals("A pouch of 100 gems", gem.getString("description"));
        assertEquals("$1.99", gem.getString("price"));
        assertEquals("USD", gem.getString("price_currency_code"));
        assertEquals("1.99", gem.getString("price_amount_micros"));
        assertEquals("4.99", list.get("vip.sub").getString("price_amount_micros"));
        assertEquals("$4.99", list.get("vip.sub").getString("price"));

        pay.initProductList("[\"no.such\"]", cb);
        assertEquals(52001, await(products, 2).getInt("errorCode"));
        pay.initProductList("not json", cb);
        settle();
        assertEquals(2, products.size());
    }

    @Test
    public void payEndsUnpaidAndUnknownIdFails() throws Exception {
        pay.initProductList("[\"gem.100\"]", cb);
        await(products, 1);
        pay.pay("gem.100", "order-1", "42");
        assertEquals(52002, await(pays, 1).getInt("errorCode"));
        pay.pay("vip.sub", "order-2", "42");    // not in this product list
        assertEquals(52001, await(pays, 2).getInt("errorCode"));
    }

    @Test
    public void consumeOfNotOwnedPurchaseFails() throws Exception {
        pay.initProductList("[]", cb);
        pay.consumePurchase("{\"order_id\":\"GPA.1\",\"productId\":\"gem.100\",\"payload\":\"order-3\",\"token\":\"t-1\"}");
        JSONObject r = await(consumes, 1);
        assertEquals(ITEM_NOT_OWNED, r.getInt("errorCode"));
        assertEquals("GPA.1", r.getString("order_id"));
        assertEquals("gem.100", r.getString("productId"));
        assertEquals("order-3", r.getString("payload"));
    }

    @Test
    public void ownedPurchasesAreReportedThenConsumedOrAcknowledged() throws Exception {
        pay.initProductList("[\"gem.100\",\"vip.sub\"]", cb);
        await(products, 1);
        pay.pay("gem.100", "order-7", "42");
        await(pays, 1);
        Purchase gem = PaidPurchases.add("gem.100");    // the user paid after all
        pay.pay("vip.sub", "order-8", "42");
        await(pays, 2);
        PaidPurchases.add("vip.sub");

        pay.initProductList("[\"gem.100\",\"vip.sub\"]", cb);
        await(products, 2);
        await(pays, 4);
        Map<String, JSONObject> owned = byId(new JSONArray(pays.subList(2, 4)));
        JSONObject g = owned.get("gem.100");
        assertEquals(0, g.getInt("errorCode"));
        assertEquals(gem.getOrderId(), g.getString("order_id"));
        assertEquals("order-7", g.getString("payload"));
        assertEquals(gem.getPurchaseToken(), g.getString("token"));
        assertEquals(gem.getSignature(), g.getString("signature"));
        assertEquals(gem.getOriginalJson(), g.getString("original_json"));
        assertEquals("order-8", owned.get("vip.sub").getString("payload"));

        app.pause().stop().restart().start().resume();
        await(pays, 6);
        assertEquals(owned.keySet(), byId(new JSONArray(pays.subList(4, 6))).keySet());

        pay.consumePurchase(g.toString());
        JSONObject c = await(consumes, 1);
        assertEquals(0, c.getInt("errorCode"));
        assertTrue(c.getString("errorMessage").contains("consume"));
        pay.consumePurchase(owned.get("vip.sub").toString());
        c = await(consumes, 2);
        assertEquals(0, c.getInt("errorCode"));
        assertTrue(c.getString("errorMessage").contains("acknowledge"));

        pay.initProductList("[\"gem.100\",\"vip.sub\"]", cb);    // nothing left to report
        await(products, 3);
        settle();
        assertEquals(6, pays.size());
    }

    @Test
    public void withoutPlayBillingEveryCallStillAnswers() throws Exception {
        Field field = KGGooglePayment.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object connected = field.get(null);
        System.setProperty("billing.unavailable", "true");
        try {
            field.set(null, null);
            pay = KGGooglePayment.Instance();    // a client that has never connected
            pay.initProductList("[\"gem.100\"]", cb);
            assertEquals(52001, await(products, 1).getInt("errorCode"));
            pay.consumePurchase("{\"order_id\":\"GPA.2\",\"productId\":\"gem.100\",\"token\":\"t-3\"}");
            assertEquals(SERVICE_DISCONNECTED, await(consumes, 1).getInt("errorCode"));
        } finally {
            System.clearProperty("billing.unavailable");
            field.set(null, connected);
        }
    }

    @Test
    public void purchaseUpdateCodesMapToPayErrors() throws Exception {
        pay.initProductList("[]", cb);
        int[][] map = {{USER_CANCELED, 52002}, {ITEM_UNAVAILABLE, 52003}, {ITEM_ALREADY_OWNED, 52004},
                {ITEM_NOT_OWNED, 52004}, {DEVELOPER_ERROR, 52007}, {SERVICE_DISCONNECTED, 52006},
                {SERVICE_UNAVAILABLE, 52006}, {SERVICE_TIMEOUT, 52006}, {BILLING_UNAVAILABLE, 52006},
                {FEATURE_NOT_SUPPORTED, 52006}, {ERROR, 52005}};
        for (int i = 0; i < map.length; i++) {
            pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(map[i][0]).build(), null);
            assertEquals("code " + map[i][0], map[i][1], pays.get(i).getInt("errorCode"));
        }
        Purchase pending = new Purchase("{\"productId\":\"gem.100\",\"purchaseState\":2}", "");
        pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(OK).build(),
                Collections.singletonList(pending));
        assertEquals(52008, pays.get(map.length).getInt("errorCode"));
        assertEquals(map.length + 1, pays.size());
    }

    @Test
    public void priceMicrosRoundHalfUpToCents() throws Exception {
        pay.initProductList("[\"gem.odd\",\"gem.half\"]", cb);
        Map<String, JSONObject> list = byId(await(products, 1).getJSONArray("products"));
        assertEquals("1.23", list.get("gem.odd").getString("price_amount_micros"));    // 1234567
        assertEquals("1.01", list.get("gem.half").getString("price_amount_micros"));   // 1005000
    }

    @Test
    public void subscriptionsAreAcknowledgedOthersConsumed() throws Exception {
        pay.initProductList("[]", cb);
        String[][] cases = {{"vip.subscription.month", "acknowledge"}, {"gold.sub", "acknowledge"},
                {"gold.sub2", "consume"}};
        for (int i = 0; i < cases.length; i++) {
            pay.consumePurchase("{\"productId\":\"" + cases[i][0] + "\",\"token\":\"t-2\"}");
            String msg = await(consumes, i + 1).getString("errorMessage");
            assertTrue(cases[i][0] + ": " + msg, msg.startsWith("GooglePlay: " + cases[i][1]));
        }
    }
}
