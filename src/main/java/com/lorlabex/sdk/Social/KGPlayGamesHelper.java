/*
 * Signs a player in with Google Play Games Services and reports the result as a JSON string
 * through a KGSDK.SocialAuthHandler. playGamesInit creates the sign-in client and starts an
 * interactive sign-in when the player is not already authenticated. playGamesLogin then requests a
 * server auth code for the configured Google client id and looks up the current player. It sends
 * errorCode 0 with the player's name and id, plus that code as socialToken. Every failure on this
 * path is sent as errorCode 42101. All results arrive in Task completion listeners, so the handler
 * is called asynchronously.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class KGPlayGamesHelper {

    private static KGPlayGamesHelper instance;
    /**
     * Set by the public playGamesLogin. handleAuthToken and handleAuthFailed call it without a
     * null check, so it must be set before they run.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;
    /**
     * Null until playGamesInit succeeds, and playGamesLogin stops with a 42101 error while it is
     * null.
     */
    private GamesSignInClient gamesSignInClient;


    public static KGPlayGamesHelper getInstance() {
        if (instance == null) {
            instance = new KGPlayGamesHelper();
        }
        return instance;
    }

    public void playGamesInit(Activity activity) {
        try {
            // There is no init flag here, so every call replaces the client and repeats the
            // authentication check.
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            // This listener only starts sign-in and logs; it never calls a handler, so init
            // produces no result for the caller.
            gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
                boolean isAuthenticated = false;
                try {
                    KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesInit] isSuccessful: " + task.isSuccessful());
                    // A failed task counts as not authenticated, so it also leads to the signIn
                    // call below.
                    isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());

                    KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesInit] isAuthenticated: " + isAuthenticated);

                    if (!isAuthenticated) {
                        // signIn returns a pending Task and nothing waits for it. The two log
                        // lines record its state at creation, not its final outcome.
                        Task<AuthenticationResult> signInTask = gamesSignInClient.signIn();
                        KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesInit] signIn.isSuccessful: " + signInTask.isSuccessful());
                        KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesInit] signIn.isAuth: " + (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()));
                    }
                } catch (Throwable e) {
                    KGLog.w("[sdk-log]", "[KGPlayGamesHelper|playGamesInit] parse auth result failed", e);
                }
            });
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "[KGPlayGamesHelper|playGamesInit] init failed", e);
        }
    }

    /**
     * The handler is stored before the private overload runs because even the not-initialised
     * failure path calls it.
     */
    public void playGamesLogin(KGSDK.SocialAuthHandler socialAuthHandler) {
        this.socialAuthHandler = socialAuthHandler;
        playGamesLogin();
    }

    private void playGamesLogin() {
        if (gamesSignInClient == null) {
            KGLog.w("[sdk-log]", "[KGPlayGamesHelper|playGamesLogin] Please call method 'playGamesInit' first");
            handleAuthFailed("PlayGames: not init");
            return;
        }

        String googleClientId = KGSDK.getInstance().getConfig().getGoogleClientId();

        KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesLogin] googleClientId: " + googleClientId);

        // The returned string is a server auth code for the configured client id, and
        // handleAuthToken passes it on as socialToken.
        gamesSignInClient.requestServerSideAccess(googleClientId, /* forceRefreshToken= */ false
        ).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesLogin] request server access successful");
                handleAuthToken(KGSDK.getInstance().getContext(), task.getResult());
            } else {
                // A failed task may carry no exception. The message then stays null, and the error
                // text reads e.g. "PlayGames: request server failed, null".
                Exception exception = task.getException();
                String failedMessage = null;
                if (exception != null) {
                    failedMessage = exception.getMessage();
                }

                KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesLogin] request server access failed: " + failedMessage, exception);
                if (socialAuthHandler != null) {
                    handleAuthFailed("PlayGames: request server failed, " + failedMessage);
                }
            }
        });
    }

    private void handleAuthToken(Activity activity, String serverAuthToken) {
        KGLog.d("[sdk-log]", "[KGPlayGamesHelper|handleAuthToken] isAuthenticated is true");

        // A second asynchronous step: the player id and display name come only from this lookup,
        // not from the auth code.
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(task -> {
            // a failed task has no result; treat it like a missing player
            Player player = task.isSuccessful() ? task.getResult() : null;

            // A failed lookup and a null player are handled alike and reported as 42101.
            if (player != null){
                String accountNick = player.getDisplayName();
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "errorCode", 0);
                JsonUtil.put(jsonObject, "errorMessage", "ok");
                JsonUtil.put(jsonObject, "socialName", accountNick);
                // No email is available from the player object, so socialEmail is always an empty
                // string.
                JsonUtil.put(jsonObject, "socialEmail", "");
                JsonUtil.put(jsonObject, "socialId", player.getPlayerId());
                JsonUtil.put(jsonObject, "socialToken", serverAuthToken);
                String dataJson = jsonObject.toString();
                KGLog.i("[sdk-log]", "[KGPlayGamesHelper|handleAuthToken] socialId: ", player.getPlayerId());
                socialAuthHandler.socialAuthFinish(dataJson);
            }else{
                KGLog.d("[sdk-log]","[KGPlayGamesHelper|handleAuthToken] get current player failed");
                handleAuthFailed("PlayGames: get current player failed");
            }
        });
    }


    /**
     * Builds the shared 42101 payload, where errMsg names the step that failed.
     */
    private void handleAuthFailed(String errMsg) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "errorCode", 42101);
        JsonUtil.put(jsonObject, "errorMessage", errMsg);
        socialAuthHandler.socialAuthFinish(jsonObject.toString());
    }

}
