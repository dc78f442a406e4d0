package com.ixlevia.shoot22;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixlevia.shoot22";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3594;
    public static final String VERSION_NAME = "1.21.61";
}
