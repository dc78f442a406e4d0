package com.lorlabex.sdk;

import com.lorlabex.tools.KGLog;

/**
 * The SDK modules' info log.
 */
public final class KGLogger {

    private KGLogger() {}

    public static void i(String tag, String msg) {
        KGLog.i(tag, msg);
    }
}
