/*
 * Contract for objects that sync themselves and expose a name, serial and key.
 */
package com.selbero.azimov.model;

import android.content.Context;

import app.util.FileCache;

public interface Syncable {
    void sync(Context context, boolean ignoreLastUpdate, boolean ignoreNotifications, FileCache.BitmapCallback callback);

    String name();

    long getSerial();

    public String getKey();
}
