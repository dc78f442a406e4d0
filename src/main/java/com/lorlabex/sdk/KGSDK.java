/*
 * The KG SDK's entry point. The game's activity calls init(this) in onCreate and forwards each of
 * its events here; KGSDK hands every event to each module registered with setActivityCallback.
 * The modules' settings come from assets/kg_config.json.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;

public class KGSDK {

    private static final String TAG = "[sdk-log]";
    private static final String CONFIG_FILE = "kg_config.json";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static KGSDK instance;

    /**
     * Set by init; getContext returns null until then.
     */
    private Activity mActivity;
    private Config mConfig;
    /**
     * Copy-on-write, so a module registered during a dispatch does not break the loop; it gets
     * events from the next dispatch on.
     */
    private final List<IActivityCallback> mActivityCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Receives a sign-in result as a JSON string whose errorCode is 0 on success.
     */
    public interface SocialAuthHandler {
        void socialAuthFinish(String result);
    }

    /**
     * The values of assets/kg_config.json.
     */
    public static final class Config {
        private final String mGoogleClientId;
        private final String mWechatAppId;
        private final String mWechatAppSecret;

        Config(JSONObject json) {
            // optString with a null fallback yields null for a missing key, so callers must check
            // each value before use.
            mGoogleClientId = json.optString("google_client_id", null);
            mWechatAppId = json.optString("wechat_app_id", null);
            mWechatAppSecret = json.optString("wechat_app_secret", null);
        }

        public String getGoogleClientId() {
            return mGoogleClientId;
        }

        public String getWechatAppId() {
            return mWechatAppId;
        }

        public String getWechatAppSecret() {
            return mWechatAppSecret;
        }
    }

    /**
     * synchronized so two threads calling it first at the same moment still share one instance.
     */
    public static synchronized KGSDK getInstance() {
        if (instance == null) {
            instance = new KGSDK();
        }
        return instance;
    }

    /**
     * Must run before getConfig: getConfig opens the assets through KGTools' app context, and
     * before init that context is null, so getConfig logs a failure and returns null.
     */
    public void init(Activity activity) {
        mActivity = activity;
        KGTools.init(activity);
        // Calling init again with an activity of the same application leaves the lifecycle
        // listener registered once.
        KGActivityLifecycle.instance().init(activity.getApplication());
        kg.sdk.tools.Version.print();
    }

    /**
     * The activity given to init.
     */
    public Activity getContext() {
        return mActivity;
    }

    /**
     * Read once from the assets; null while the file can't be read.
     */
    public synchronized Config getConfig() {
        // A failed read leaves mConfig null, so the next call tries the file again rather than
        // keeping the failure.
        if (mConfig == null) {
            InputStream is = null;
            try {
                is = KGTools.getAppContext().getAssets().open(CONFIG_FILE);
                mConfig = new Config(new JSONObject(KGTools.readText(is)));
            } catch (Exception e) {
                // A missing file, unreadable text and malformed JSON all end here alike.
                KGLog.e(TAG, "[KGSDK|getConfig]==> read " + CONFIG_FILE + " failed", e);
            } finally {
                KGTools.closeIO(is);
            }
        }
        return mConfig;
    }

    /**
     * Adds a module to those that receive the activity's events; each one is kept once.
     */
    public void setActivityCallback(IActivityCallback callback) {
        // contains uses equals, so a module registered twice still gets each event once; null is
        // ignored.
        if (callback != null && !mActivityCallbacks.contains(callback)) {
            mActivityCallbacks.add(callback);
        }
    }

    /**
     * Calls modules in registration order on the caller's thread; an exception from one module
     * stops the later ones from getting that event.
     */
    private void dispatch(Consumer<IActivityCallback> event) {
        for (IActivityCallback callback : mActivityCallbacks) {
            event.accept(callback);
        }
    }

    public void onCreate() {
        dispatch(IActivityCallback::onCreate);
    }

    public void onStart() {
        dispatch(IActivityCallback::onStart);
    }

    public void onResume() {
        dispatch(IActivityCallback::onResume);
    }

    public void onPause() {
        dispatch(IActivityCallback::onPause);
    }

    public void onStop() {
        dispatch(IActivityCallback::onStop);
    }

    public void onRestart() {
        dispatch(IActivityCallback::onRestart);
    }

    public void onDestroy() {
        dispatch(IActivityCallback::onDestroy);
    }

    public void onNewIntent(Intent intent) {
        dispatch(callback -> callback.onNewIntent(intent));
    }

    public void onBackPressed() {
        dispatch(IActivityCallback::onBackPressed);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch(callback -> callback.onRequestPermissionResult(requestCode, permissions, grantResults));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        dispatch(callback -> callback.onConfigurationChanged(newConfig));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch(callback -> callback.onActivityResult(requestCode, resultCode, data));
    }
}
