/*
 * Writes the module name, SDK version and GCID from BuildConfig as one debug log line, ignoring
 * any Throwable so calling print never fails.
 */
package kg.sdk.tools;

import android.util.Log;

/**
 * <p>
 * Module: sdk-tools
 * SDK Version: 24.6.3
 * Build Time: 2024.04.28-14.31.06
 * GCID: 68271a5c2af3d808e5246138cdef1cf0726e7d42
 */
public final class Version {

    /**
     * Print the Android library version information.
     */
    public static void print() {
        try {
            Log.d( "sdk-log-version", "module: sdk-tools; " + "sdkVersion: " + BuildConfig.SDK_VERSION + "; " + "gcid: " + BuildConfig.GCID );
        } catch( Throwable ignore ) {}
    }

}
