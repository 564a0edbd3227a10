package com.example.ypk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
