package com.galdador.my.acc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
