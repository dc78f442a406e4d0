/*
 * Follows the application's activities: keeps KGTools' current activity up to date and tells each
 * registered LifecycleCallback when an activity starts again after it stopped.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KGActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so instance() needs no locking.
     */
    private static final KGActivityLifecycle INSTANCE = new KGActivityLifecycle();

    private final List<LifecycleCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Weak keys, so being in this set does not keep an activity from being collected.
     */
    private final Set<Activity> mStopped = Collections.newSetFromMap(new WeakHashMap<>());
    private Application mApplication;

    public abstract static class LifecycleCallback {
        public abstract void onRestarted(Activity activity);
    }

    private KGActivityLifecycle() {}

    public static KGActivityLifecycle instance() {
        return INSTANCE;
    }

    /**
     * Listens to the given application; a later call with another application moves over to it.
     */
    public void init(Application application) {
        // The same application again: registering twice would deliver each event twice.
        if (application == mApplication) {
            return;
        }
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerLifecycle(LifecycleCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Created and resumed activities both become KGTools' current one, so after a return from
        // another activity the resumed one wins.
        KGTools.setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // remove is true only for an activity that stopped earlier, so the first start after
        // creation notifies no one and each later restart notifies once.
        if (mStopped.remove(activity)) {
            for (LifecycleCallback callback : mCallbacks) {
                callback.onRestarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        KGTools.setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        mStopped.add(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears a destroyed activity that had stopped, so the set holds only activities that can
        // still start again.
        mStopped.remove(activity);
    }
}
