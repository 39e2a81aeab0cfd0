package com.prirolor.xsubsquiz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
