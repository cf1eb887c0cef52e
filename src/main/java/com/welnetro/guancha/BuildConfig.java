package com.welnetro.guancha;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
