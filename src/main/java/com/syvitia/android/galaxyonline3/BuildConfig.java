package com.syvitia.android.galaxyonline3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
