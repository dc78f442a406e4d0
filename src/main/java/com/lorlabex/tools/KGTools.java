/*
 * Holds the application context and the current activity for the KG SDK; KGSDK.init sets both
 * and KGActivityLifecycle keeps the activity current.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class KGTools {

    private static Context sAppContext;
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private KGTools() {}

    public static void init(Activity activity) {
        sAppContext = activity.getApplicationContext();
        setActivity(activity);
    }

    static void setActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * Reads the stream to its end as UTF-8 text; the caller closes it.
     */
    public static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buff = new byte[2048];
        int len;
        while ((len = is.read(buff)) != -1) {
            text.write(buff, 0, len);
        }
        return text.toString("UTF-8");
    }

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
