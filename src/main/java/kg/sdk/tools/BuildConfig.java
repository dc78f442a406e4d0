package kg.sdk.tools;

/**
 * <p>
 * Module: sdk-tools
 * SDK Version: 24.6.3
 * Build Time: 2024.04.28-14.31.06
 * GCID: 68271a5c2af3d808e5246138cdef1cf0726e7d42
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.tools";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "24.6.3";
    public static final String BUILD_TIME = "2024.04.28-14.31.06";
    public static final String SDK_NAME = "sdk-tools";
    public static final String GCID = "68271a5c2af3d808e5246138cdef1cf0726e7d42";
}
