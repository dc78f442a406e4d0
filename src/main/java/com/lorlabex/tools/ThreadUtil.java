/*
 * Runs work on the main looper or on a new background thread.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private ThreadUtil() {}

    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void start(Runnable runnable) {
        new Thread(runnable, "kg-sdk-worker").start();
    }
}
