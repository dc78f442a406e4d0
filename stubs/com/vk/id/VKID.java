/*
 * Stand-in for VK ID (com.vk.id), an outside SDK that the build does not download. authorize answers
 * on the main looper with the account read from the system properties vkid.user.id, vkid.user.token,
 * vkid.user.first_name, vkid.user.last_name (a name part not set is "", as VK ID gives it) and
 * vkid.user.email; with no id or token set the user is taken to have cancelled, and onFail gets a
 * VKIDAuthFail saying so.
 */
package com.vk.id;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthParams;

public class VKID {
    public static final String PROP_USER_ID = "vkid.user.id";
    public static final String PROP_TOKEN = "vkid.user.token";
    public static final String PROP_FIRST_NAME = "vkid.user.first_name";
    public static final String PROP_LAST_NAME = "vkid.user.last_name";
    public static final String PROP_EMAIL = "vkid.user.email";

    public VKID(Context context) {}

    public static final class Companion {
        static boolean logsEnabled;

        public static void setLogsEnabled(boolean enabled) {
            logsEnabled = enabled;
        }
    }

    public interface AuthCallback {
        void onSuccess(AccessToken accessToken);

        void onFail(VKIDAuthFail fail);
    }

    public void authorize(LifecycleOwner owner, AuthCallback callback, VKIDAuthParams params) {
        String userId = System.getProperty(PROP_USER_ID);
        String token = System.getProperty(PROP_TOKEN);
        boolean signedIn = userId != null && !userId.isEmpty() && token != null && !token.isEmpty();
        if (Companion.logsEnabled) {
            Log.d("VKID", "authorize: " + (signedIn ? "user " + userId : "no account, cancelled"));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedIn) {
                callback.onSuccess(new AccessToken(token, Long.parseLong(userId), new VKIDUser(
                        System.getProperty(PROP_FIRST_NAME, ""), System.getProperty(PROP_LAST_NAME, ""),
                        System.getProperty(PROP_EMAIL))));
            } else {
                callback.onFail(new VKIDAuthFail("cancelled by the user"));
            }
        });
    }
}
