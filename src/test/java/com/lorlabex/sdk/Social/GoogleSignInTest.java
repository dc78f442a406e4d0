/*
 * Exercises the Google sign-in and Play Games login helpers inside a Robolectric MainActivity.
 * Each test initialises a helper with the activity, calls its login with record as the callback,
 * and reads the JSON answers gathered in results. Google answers come from feeding
 * KGSDK.onActivityResult request code 9001, with or without an account extra. Play Games answers
 * depend on the player system properties, which are cleared after every test. The Google client's
 * background connection also fails without Play services, so tests poll with awaitAnswers until
 * that extra answer arrives.
 */
package com.lorlabex.sdk.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.ixlevia.shoot22.MainActivity;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * Answers in arrival order; JUnit builds a new instance per test, so each test starts with an
     * empty list.
     */
    private final List<JSONObject> results = new ArrayList<>();

    @After
    public void clearPlayer() {
        // Cleared after each test so the player set in playGamesLoginGivesPlayer cannot leak into
        // playGamesFailures, which needs no player on the device.
        System.clearProperty("playgames.player.id");
        System.clearProperty("playgames.player.name");
    }

    private Activity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Passed as the login callback; each answer arrives as a JSON string and is parsed here.
     */
    private void record(String json) {
        results.add(JsonUtil.buildJSONObject(json));
    }

    private JSONObject last() {
        // Runs queued main-looper tasks first, so answers posted to the main thread are recorded
        // before the emptiness check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no answer", results.isEmpty());
        return results.get(results.size() - 1);
    }

    /** Waits for count answers: the client connects off the main thread and, with no Play services, fails. */
    private void awaitAnswers(int count) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, stopping as soon as count answers are
        // in; the assertEquals after it also fails if more than count arrived.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void googleLoginResultGivesAccount() throws Exception {
        KGGooglePlusHelper.getInstance().googlePlusHelperInit(start());
        KGGooglePlusHelper.getInstance().googleLogin(this::record);
        // id, id token, email, display name, given name, family name, photo, expiry, obfuscated id, scopes
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", "id-token-1", "ann@example.com",
                "Ann Lee", "Ann", "Lee", null, 0L, "obf-1", Collections.<Scope>emptySet());
        // n is the index where this test's own answer lands; onActivityResult delivers it without
        // idling, so results.get(n) can be read straight after the call.
        int n = results.size();
        KGSDK.getInstance().onActivityResult(9001, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        JSONObject r = results.get(n);
        assertEquals(0, r.getInt("errorCode"));
        assertEquals("Ann Lee", r.getString("socialName"));
        assertEquals("ann@example.com", r.getString("socialEmail"));
        assertEquals("g-1", r.getString("socialId"));
        assertEquals("id-token-1", r.getString("socialToken"));
        // n + 2 counts the account answer plus the later connection failure.
        awaitAnswers(n + 2);    // the connection's failure, before this test's app is torn down
    }

    @Test
    public void googleFailures() throws Exception {
        // A separate instance rather than the singleton, so the connection attempt and its failure
        // belong to this test.
        KGGooglePlusHelper helper = new KGGooglePlusHelper();    // its own client, connected in this test
        helper.googlePlusHelperInit(start());
        // no Google Play services here: the launch fails at once, the connection a moment later
        helper.googleLogin(this::record);
        awaitAnswers(2);
        assertEquals(42001, results.get(0).getInt("errorCode"));
        assertEquals(42001, results.get(1).getInt("errorCode"));

        // A cancelled result with no account is the third answer and maps to 42002, distinct from
        // the 42001 launch and connection failures.
        KGSDK.getInstance().onActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
        assertEquals(42002, results.get(2).getInt("errorCode"));
    }

    @Test
    public void playGamesLoginGivesPlayer() throws Exception {
        System.setProperty("playgames.player.id", "p-77");
        System.setProperty("playgames.player.name", "Ann");
        KGPlayGamesHelper.getInstance().playGamesInit(start());
        // Lets whatever playGamesInit posted to the main looper run before login reads the player.
        shadowOf(Looper.getMainLooper()).idle();
        KGPlayGamesHelper.getInstance().playGamesLogin(this::record);

        JSONObject r = last();
        assertEquals(0, r.getInt("errorCode"));
        assertEquals("Ann", r.getString("socialName"));
        assertEquals("p-77", r.getString("socialId"));
        assertEquals("", r.getString("socialEmail"));
        // The token is not set through properties, so only its length is checked.
        assertTrue(r.getString("socialToken").length() > 10);
    }

    @Test
    public void playGamesFailures() throws Exception {
        Activity activity = start();
        new KGPlayGamesHelper().playGamesLogin(this::record);    // a helper never initialised
        JSONObject r = last();
        assertEquals(42101, r.getInt("errorCode"));
        assertEquals("PlayGames: not init", r.getString("errorMessage"));

        KGPlayGamesHelper.getInstance().playGamesInit(activity);    // no player on the device
        KGPlayGamesHelper.getInstance().playGamesLogin(this::record);
        assertEquals(42101, last().getInt("errorCode"));
        // One answer per login call: the uninitialised helper and the playerless singleton each
        // answered exactly once.
        assertEquals(2, results.size());
    }
}
