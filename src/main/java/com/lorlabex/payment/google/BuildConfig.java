package com.lorlabex.payment.google;

public final class BuildConfig {

    public static final String BUILD_TIME = "2024.01.23-17:12:41";
    //ci build
    /**
     * codes source commit id
     */
    public static final String ciGitCommitId = "06ad6b647ca8c607bc4e76421e07b205842b4f4f";
    public static final String ciSDKVersion = "local-build";
    public static final String ciBuildTime = "2024.01.23-17:12:41";

    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.payment.google";
    public static final String SDK_VERSION = "1.1.0";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
