package com.prisaza.dm.android.routing;

import android.util.Log;

import com.prisaza.dm.android.mapsdk.BuildConfig;

/**
 * The build of the map core that Router loads: logs which one, before its libraries load.
 */
final class Build {

    private Build() {
    }

    static void load() {
        Log.v("sdk::router", "loading map core " + BuildConfig.TELROLIN_VERSION_STRING);
    }
}
