package com.renrarel.advrvue;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renrarel.advrvue";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 279;
    public static final String VERSION_NAME = "1.1.32";
}
