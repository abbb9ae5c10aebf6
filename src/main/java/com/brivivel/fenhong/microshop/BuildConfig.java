package com.brivivel.fenhong.microshop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
