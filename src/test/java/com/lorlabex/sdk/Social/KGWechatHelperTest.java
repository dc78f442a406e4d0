/*
 * Drives WeChat sign-in and pay through KGWechatHelper. A local HttpServer answers every /sns/
 * request, and a URL stream handler factory reroutes https requests for the WeChat API host to it,
 * so the helper's token and user fetches stay on this machine. Before each test a fresh subclassed
 * helper is written into the static instance field by reflection. In the login flow, wechatLogin
 * starts an activity in the WeChat package. answerAuth then replays WeChat's reply through
 * WXEntryActivity, the helper exchanges the code for a token and then fetches the user, and the
 * handler gets one JSON answer.
 */
package com.lorlabex.sdk.Social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixlevia.shoot22.MainActivity;
import com.ixlevia.shoot22.wxapi.WXEntryActivity;
import com.ixlevia.shoot22.wxapi.WXPayEntryActivity;
import com.lorlabex.sdk.KGSDK;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class KGWechatHelperTest {
    private static final String WX_HOST = "kg.test.weixin.host";
    /**
     * Raw query strings of the /sns/ requests, in order; copy-on-write lists because server and
     * helper threads write while the test thread reads.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<BaseResp> payAnswers = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server thread reads them; a test sets one to 500 to make the token or
     * user fetch fail.
     */
    private volatile int tokenStatus = 200, userStatus = 200;
    private HttpServer server;
    private Activity activity;
    private KGWechatHelper helper;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back for the host
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/", ex -> {
            seen.add(ex.getRequestURI().getRawQuery());
            // Paths ending in access_token get the token body, and any other /sns/ path gets the
            // user body, so both bodies share the same openid.
            boolean token = ex.getRequestURI().getPath().endsWith("access_token");
            byte[] b = (token ? "{\"access_token\":\"TOK\",\"openid\":\"OID\"}"
                    : "{\"openid\":\"OID\",\"nickname\":\"Nick\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(token ? tokenStatus : userStatus, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // The rerouting handler reads this property on every connection, so a factory installed by
        // an earlier test class still reaches this class's port.
        System.setProperty(WX_HOST, "127.0.0.1:" + server.getAddress().getPort());
        routeWeixinHere();
        // Checks the rerouting before any test runs: a WeChat https URL must open a connection
        // whose host is 127.0.0.1.
        assertEquals("127.0.0.1", new URL("https://api.weixin.qq.com/sns").openConnection().getURL().getHost());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a fresh helper per test; it records what reaches onWechatPurchaseFinish, which keeps its map to itself
        helper = new KGWechatHelper() {
            @Override
            public void onWechatPurchaseFinish(BaseResp resp) {
                // Super runs first, so the helper's own handling happens before the response is
                // recorded for the pay test.
                super.onWechatPurchaseFinish(resp);
                payAnswers.add(resp);
            }
        };
        // The static field is replaced so that code reading it gets this test's helper, not one
        // left from an earlier test.
        Field f = KGWechatHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, helper);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Test-only: https://api.weixin.qq.com/... goes to the local server; other https as usual. Once per JVM. */
    private static void routeWeixinHere() throws IOException {
        // Created before the factory is installed, so it holds the built-in https handler;
        // resolving other URLs against it reuses that handler rather than recursing into the
        // factory's.
        final URL https = new URL("https://localhost/");
        try {
            // Returning null for other protocols leaves them to the default handlers; the factory
            // can be set only once per JVM, and a second attempt throws an Error.
            URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return "api.weixin.qq.com".equals(u.getHost())
                            ? new URL("http://" + System.getProperty(WX_HOST) + u.getFile()).openConnection()
                            : new URL(https, u.toExternalForm()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class; it reads the port from the system property
        }
    }

    private void installWechat() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        // With a package of WeChat's name in the shadow package manager, the helper treats WeChat
        // as installed and starts its activity instead of showing a toast.
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    /** WeChat answers sign-in into WXEntryActivity; returns what the game's handler got. */
    private JSONObject answerAuth(int errCode) throws Exception {
        // Cleared so the single answer checked below is the one caused by this reply.
        results.clear();
        Intent answer = new Intent(activity, WXEntryActivity.class).putExtra("wx_type", "auth")
                .putExtra("errCode", errCode).putExtra("code", "CODE1").putExtra("state", "kg_wechat_sdk");
        // The entry activity must finish at once after passing the reply on.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        // The token and user fetches run off the main thread, so the loop idles the main looper
        // and sleeps until an answer arrives or five seconds pass.
        for (long end = System.currentTimeMillis() + 5000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        return new JSONObject(results.get(0));
    }

    @Test
    public void signInSendsAuthRequestAndReturnsTheUser() throws Exception {
        // Without WeChat installed, login shows a toast, starts nothing and answers 45001.
        helper.wechatLogin(results::add);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(45001, new JSONObject(results.get(0)).getInt("errorCode"));

        installWechat();
        helper.wechatLogin(results::add);
        Intent req = shadowOf(activity).getNextStartedActivity();
        String appId = KGSDK.getInstance().getConfig().getWechatAppId();
        assertEquals("com.tencent.mm", req.getPackage());
        assertEquals(appId, req.getStringExtra("wx_app_id"));
        assertEquals("snsapi_userinfo", req.getStringExtra("scope"));
        assertEquals("kg_wechat_sdk", req.getStringExtra("state"));

        JSONObject user = answerAuth(0);
        assertEquals(0, user.getInt("errorCode"));
        assertEquals("OID", user.getString("socialId"));
        assertEquals("Nick", user.getString("socialName"));
        assertEquals("TOK", user.getString("socialToken"));
        // The first request is the token exchange, carrying the configured app id and the code
        // from the reply. The second fetches the user with the openid and token from the first
        // body.
        assertTrue(seen.get(0), seen.get(0).contains("appid=" + appId + "&") && seen.get(0).contains("code=CODE1"));
        assertEquals("openid=OID&access_token=TOK", seen.get(1));
    }

    @Test
    public void payHandsTheReceiptToWechatAndTakesItsAnswer() throws Exception {
        installWechat();
        helper.wechatHelperInit(activity);
        // Each row holds the receipt JSON key, the intent extra it must become, and its value; pay
        // has to copy every key to its extra.
        String[][] fields = {{"appid", "appId", "wxA"}, {"partnerid", "partnerId", "P1"},
                {"prepayid", "prepayId", "PRE1"}, {"noncestr", "nonceStr", "N1"},
                {"timestamp", "timeStamp", "1700000000"}, {"package", "packageValue", "Sign=WXPay"},
                {"sign", "sign", "S1"}};
        JSONObject receipt = new JSONObject();
        for (String[] f : fields) receipt.put(f[0], f[2]);
        helper.pay(receipt.toString(), "order-7");

        Intent req = shadowOf(activity).getNextStartedActivity();
        assertEquals("pay", req.getStringExtra("wx_type"));
        for (String[] f : fields) assertEquals(f[1], f[2], req.getStringExtra(f[1]));
        assertEquals("order-7", req.getStringExtra("extData"));

        // WeChat's pay reply replayed through WXPayEntryActivity must reach onWechatPurchaseFinish
        // exactly once, as a PayResp carrying the prepay id.
        Intent answer = new Intent(activity, WXPayEntryActivity.class).putExtra("wx_type", "pay")
                .putExtra("errCode", 0).putExtra("prepayId", "PRE1").putExtra("transaction", "T1");
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals(1, payAnswers.size());
        assertEquals("PRE1", ((PayResp) payAnswers.get(0)).prepayId);
    }

    @Test
    public void wechatErrorsMapToSdkCodes() throws Exception {
        installWechat();
        // One login call is followed by several replies; answerAuth clears results each time, so
        // every reply must yield exactly one answer.
        helper.wechatLogin(results::add);
        // Mapping: -2 gives 45003, -4 gives 45001, and a 500 from either the token or the user
        // endpoint gives 45002.
        assertEquals(45003, answerAuth(-2).getInt("errorCode"));
        assertEquals(45001, answerAuth(-4).getInt("errorCode"));
        tokenStatus = 500;
        assertEquals(45002, answerAuth(0).getInt("errorCode"));
        tokenStatus = 200;
        userStatus = 500;
        assertEquals(45002, answerAuth(0).getInt("errorCode"));
    }
}
