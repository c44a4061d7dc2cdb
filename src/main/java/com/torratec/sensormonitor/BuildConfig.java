package com.torratec.sensormonitor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
