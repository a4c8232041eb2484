package com.velrotro.haierfreezer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
