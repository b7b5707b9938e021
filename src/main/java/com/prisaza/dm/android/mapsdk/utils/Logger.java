package com.prisaza.dm.android.mapsdk.utils;

import android.util.Log;

/**
 * The map SDK's log, under one tag.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void v(String message) {
        Log.v(tag, message);
    }

    public void i(String message) {
        Log.i(tag, message);
    }
}
