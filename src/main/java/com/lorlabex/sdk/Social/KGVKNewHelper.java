/*
 * Bridges the VK ID SDK into the SDK's social login flow. A lazily created singleton builds a VKID
 * client in its constructor and registers itself as the activity callback. Each forwarded activity
 * lifecycle callback is replayed into its own LifecycleRegistry, so the object can serve as the
 * LifecycleOwner that vkLogin hands to VKID.authorize. The authorize result becomes a JSON string
 * whose errorCode is 0 on success or 43001 on failure, and that string is passed to the caller's
 * SocialAuthHandler.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.auth.VKIDAuthParams;

import org.json.JSONObject;

public class KGVKNewHelper implements IActivityCallback, LifecycleOwner {
    private static final String LOG_TAG = "KGVKNewHelper";
    private static KGVKNewHelper instance;
    private VKID vkid;
    private LifecycleRegistry lifecycleRegistry;

    private KGVKNewHelper() {
        try {
            // Probes for the VK ID classes first. If they are absent, the Throwable is swallowed
            // and vkid stays null, so vkLogin reports false instead of crashing.
            Class.forName("com.vk.id.VKID");
            vkid = new VKID(KGTools.getActivity());

            // Registration happens only after the VKID client is built, so when VK construction
            // fails no lifecycle events are routed here.
            KGSDK.getInstance().setActivityCallback(this);
            lifecycleRegistry = new LifecycleRegistry(this);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Created on the first call and then cached, so the VKID client stays bound to whatever
     * KGTools.getActivity() returned at that moment.
     */
    public static KGVKNewHelper getInstance() {
        if (instance == null) {
            instance = new KGVKNewHelper();
        }
        return instance;
    }

    public void vkHelperInit(Activity activity) {
        KGLog.d("[sdk-log]", "[KGVKNewHelper|vkNewHelperInit]==> vk init");
    }

    /**
     * 新VK授权调用
     */
    public boolean vkLogin(final KGSDK.SocialAuthHandler socialAuthHandler) {
        KGLogger.i(LOG_TAG, "[KGVKNewHelper]: vkNewLogin");

        // Null when the constructor's probe or VKID construction failed. Returning false tells the
        // caller that no login was started, and the handler is not invoked.
        if (vkid == null) {
            KGLogger.i(LOG_TAG, "[KGVKNewHelper]: 不支持");
            return false;
        }

        // VK ID logging follows the SDK's own debug-log setting on each login.
        VKID.Companion.setLogsEnabled(KGLog.isLogD());

        // Passes this helper as the LifecycleOwner, which ties the authorization to the lifecycle
        // states forwarded through the callbacks below. The method returns true as soon as the
        // request is started, and the outcome arrives later through this callback.
        vkid.authorize(this, new VKID.AuthCallback() {
            @Override
            public void onSuccess(@NonNull AccessToken accessToken) {
                KGLog.i("[sdk-log]", "[KGVKNewHelper|onActivityResult|success]==> json: " + accessToken);
                String firstName = accessToken.getUserData().getFirstName();
                String lastName = accessToken.getUserData().getLastName();

                JSONObject data = new JSONObject();
                JsonUtil.put(data, "errorCode", 0);
                JsonUtil.put(data, "socialId", accessToken.getUserID());
                JsonUtil.put(data, "socialEmail", accessToken.getUserData().getEmail());
                JsonUtil.put(data, "socialToken", accessToken.getToken());


                // socialName is added only when at least one name part is non-empty, and trim
                // drops the joining space; for example, first "Ivan" and last "" give "Ivan".
                if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                    JsonUtil.put(data, "socialName", (firstName + " " + lastName).trim());
                }

                if (socialAuthHandler != null) {
                    socialAuthHandler.socialAuthFinish(StrUtil.toString(data));
                }
            }

            @Override
            public void onFail(@NonNull VKIDAuthFail vkidAuthFail) {
                KGLog.w("[sdk-log]", "[KGVKNewHelper|onLoginFailed]==> errorCode = " + vkidAuthFail);

                JSONObject data = new JSONObject();
                // Every VK failure maps to the single code 43001, with the VK description appended
                // to the message.
                JsonUtil.put(data, "errorCode", 43001);
                JsonUtil.put(data, "errorMessage", "VK auth error: vkAccessToken " + vkidAuthFail.getDescription());
                if (socialAuthHandler != null) {
                    socialAuthHandler.socialAuthFinish(StrUtil.toString(data));
                }
            }
        }, new VKIDAuthParams.Builder().build());

        return true;
    }

    @Override
    public void onCreate() {
        // Each forwarded activity event is mirrored into the registry, which is what VKID observes
        // through getLifecycle.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


}
