package com.Tq.TexasClientAndroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
