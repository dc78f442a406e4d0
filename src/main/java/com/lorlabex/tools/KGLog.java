/*
 * The KG SDK's log: each call joins its parts into one line under the given tag, and a Throwable
 * given as the last part is written with its stack trace. The _F forms take {0}-style formats.
 */
package com.lorlabex.tools;

import android.util.Log;

public final class KGLog {

    private KGLog() {}

    /**
     * Whether the SDK's debug logging is on: it follows the debug flag of the tools build.
     */
    public static boolean isLogD() {
        return kg.sdk.tools.BuildConfig.DEBUG;
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void i_F(String tag, String format, Object... args) {
        log(Log.INFO, tag, StrUtil.formatStr(format, args));
    }

    public static void w_F(String tag, String format, Object... args) {
        log(Log.WARN, tag, StrUtil.formatStr(format, args));
    }

    private static void log(int priority, String tag, Object... parts) {
        StringBuilder builder = new StringBuilder();
        int last = parts == null ? 0 : parts.length;
        Throwable throwable = null;
        if (last > 0 && parts[last - 1] instanceof Throwable) {
            throwable = (Throwable) parts[--last];
        }
        for (int i = 0; i < last; i++) {
            builder.append(parts[i]);
        }
        if (throwable != null) {
            builder.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, tag, builder.toString());
    }
}
