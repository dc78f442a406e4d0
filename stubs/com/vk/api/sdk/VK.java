/*
 * Stand-in for the VK Android SDK (com.vk.api.sdk), an outside SDK that the build does not
 * download. login starts VK's login screen (the VK app's SDK auth action) for a result;
 * onActivityResult reads that result intent (extras access_token, user_id, email; a cancel or an
 * "error" extra fails the login with a VKAuthException); execute runs a command off the main thread
 * and answers on the main looper. VKApiManager reads the API base URL from the system property
 * vk.api.url.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.Collection;
import java.util.Locale;

public final class VK {
    public static final String ACTION_AUTH = "com.vkontakte.android.action.SDK_AUTH";
    public static final String VK_APP_PACKAGE = "com.vkontakte.android";
    public static final int RC_VK_AUTH = 282;
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";
    private static final String API_VERSION = "5.131";

    private static VKApiManager apiManager;

    private VK() {}

    public static void initialize(Context context) {
        apiManager = new VKApiManager(new VKApiConfig(API_VERSION));
    }

    public static void logout() {
        apiManager.accessToken = null;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder scope = new StringBuilder();
        for (VKScope s : scopes) {
            scope.append(scope.length() > 0 ? "," : "").append(s.name().toLowerCase(Locale.ROOT));
        }
        Intent intent = new Intent(ACTION_AUTH).setPackage(VK_APP_PACKAGE).putExtra(EXTRA_SCOPE, scope.toString());
        activity.startActivityForResult(intent, RC_VK_AUTH);
    }

    /** Handles the result of login; false for any other request. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != RC_VK_AUTH) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.hasExtra(EXTRA_ERROR)) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            callback.onLoginFailed(new VKAuthException(error != null ? error : "cancelled"));
            return true;
        }
        VKAccessToken token = new VKAccessToken(data.getIntExtra(EXTRA_USER_ID, 0),
                data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_EMAIL));
        apiManager.accessToken = token.getAccessToken();
        callback.onLogin(token);
        return true;
    }

    public static <T> void execute(ApiCommand<T> command, VKApiCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        VKApiManager manager = apiManager;
        new Thread(() -> {
            try {
                T result = command.execute(manager);
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                main.post(() -> callback.fail(e));
            }
        }, "vk-api").start();
    }
}
