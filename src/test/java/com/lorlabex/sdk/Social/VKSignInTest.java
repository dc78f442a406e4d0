/*
 * Covers two VK login helpers. With KGVKHelper, vkLogin starts VK's login activity for a result,
 * and the test hands the result back through the shadow activity. The helper then asks users.get
 * on a local HttpServer, found through the vk.api.url property, for the user's name. KGVKNewHelper
 * takes the account from vkid.user.* system properties and answers cancelled when none are set.
 * Answers can arrive after the main looper runs or from other threads, so next polls for them, and
 * the properties are cleared after every test.
 */
package com.lorlabex.sdk.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlevia.shoot22.MainActivity;
import com.lorlabex.tools.JsonUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VKSignInTest {
    /**
     * Entries for users.get; USER_7 matches the user_id 7 that user7() returns in the login
     * result.
     */
    private static final String USER_5 = "{\"id\":5,\"first_name\":\"Bo\",\"last_name\":\"Five\"}";
    private static final String USER_7 = "{\"id\":7,\"first_name\":\"First\",\"last_name\":\"Last\"}";
    private final List<JSONObject> results = new ArrayList<>();
    private HttpServer server;
    /**
     * Volatile because the server thread reads both; tests change them to shape failures.
     */
    private volatile int status = 200;
    private volatile String users = USER_5 + "," + USER_7;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/users.get", exchange -> {
            // The users are wrapped in a response array; every request gets this body with the
            // current status.
            byte[] body = ("{\"response\":[" + users + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Base URL the helper reads; /method plus users.get matches the context registered above.
        System.setProperty("vk.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/method");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The vkid properties are cleared too, because vkIdCancelGives43001 relies on no account
        // being set.
        for (String p : new String[] {"vk.api.url", "vkid.user.id", "vkid.user.token",
                "vkid.user.first_name", "vkid.user.last_name", "vkid.user.email"}) {
            System.clearProperty(p);
        }
    }

    private void record(String json) {
        results.add(JsonUtil.buildJSONObject(json));
    }

    /** Waits (bounded) for the next answer while running the main looper. */
    private JSONObject next(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms; asserts exactly count answers and returns the count-th,
        // counting from one.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    /** vkLogin, then VK's login activity answers with resultCode and data. */
    private void login(Activity activity, int resultCode, Intent data) {
        KGVKHelper.getInstance().vkHelperInit(activity);
        KGVKHelper.getInstance().vkLogin(this::record);
        // The intent vkLogin started is answered as though the started activity had finished with
        // resultCode and data.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private static Intent user7() {
        return new Intent().putExtra("access_token", "tok-7").putExtra("user_id", 7)
                .putExtra("email", "u7@example.com");
    }

    @Test
    public void vkLoginGivesUser() throws Exception {
        // The name joins first and last name with a space: USER_7 gives "First Last".
        login(Robolectric.buildActivity(MainActivity.class).setup().get(), Activity.RESULT_OK, user7());

        JSONObject r = next(1);
        assertEquals(0, r.getInt("errorCode"));
        assertEquals(7, r.getInt("socialId"));
        assertEquals("First Last", r.getString("socialName"));
        assertEquals("u7@example.com", r.getString("socialEmail"));
        assertEquals("tok-7", r.getString("socialToken"));
    }

    @Test
    public void vkRulesAndFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only user 5 comes back, so no entry matches id 7; login still succeeds with errorCode 0
        // but no socialName.
        users = USER_5;    // no entry for user 7: empty user, no name
        login(activity, Activity.RESULT_OK, user7());
        JSONObject r = next(1);
        assertEquals(0, r.getInt("errorCode"));
        assertFalse(r.has("socialName"));

        // Cancelling gives 43001, and a 500 from users.get gives 43002; each login adds one
        // answer, so next(2) and next(3) read them in order.
        login(activity, Activity.RESULT_CANCELED, null);
        assertEquals(43001, next(2).getInt("errorCode"));

        status = 500;
        login(activity, Activity.RESULT_OK, user7());
        assertEquals(43002, next(3).getInt("errorCode"));

        // The constructor is private, so reflection builds an uninitialised instance; it starts no
        // activity and adds no answer, leaving the count at 3.
        Constructor<KGVKHelper> c = KGVKHelper.class.getDeclaredConstructor();
        c.setAccessible(true);
        c.newInstance().vkLogin(this::record);    // a helper never initialised
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(3, results.size());
    }

    @Test
    public void vkIdLoginGivesAccount() throws Exception {
        // No last name is set, and the expected socialName is just the first name.
        System.setProperty("vkid.user.id", "7");
        System.setProperty("vkid.user.token", "vkid-tok");
        System.setProperty("vkid.user.first_name", "Ivo");
        System.setProperty("vkid.user.email", "u7@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(KGVKNewHelper.getInstance().vkLogin(this::record));

        JSONObject r = next(1);
        assertEquals(0, r.getInt("errorCode"));
        assertEquals(7, r.getLong("socialId"));
        assertEquals("Ivo", r.getString("socialName"));
        assertEquals("u7@example.com", r.getString("socialEmail"));
        assertEquals("vkid-tok", r.getString("socialToken"));
    }

    @Test
    public void vkIdCancelGives43001() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // vkLogin returns true even when the outcome is a cancel answer.
        assertTrue(KGVKNewHelper.getInstance().vkLogin(this::record));

        JSONObject r = next(1);
        assertEquals(43001, r.getInt("errorCode"));
        assertTrue(r.getString("errorMessage").contains("cancelled"));
    }
}
