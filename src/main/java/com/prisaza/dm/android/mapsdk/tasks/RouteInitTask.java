/*
 * Initializes the native router after the map: onPreExecute on the main thread reads the cache
 * path from MapView and the database path from telroLinInfo, doInBackground waits until the
 * callback reports native initialization and then calls Router.Init with those paths and the map's
 * floor height, and onPostExecute notifies the callback through onRouterInit.
 */
package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.TelroLinInfo;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.routing.Router;

/**
 * This task is responsible for initializing the native router separately from initializing the map
 */
public class RouteInitTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "sdk::RouteInitTask";
    public Context context;
    public MapView.TelroLinCallback dataCallback;
    public TelroLinInfo telroLinInfo;
    public String dataPath;
    public String cachePath;


    public RouteInitTask(MapView.TelroLinCallback dataCallback, Context context, TelroLinInfo telroLinInfo) {
        this.dataCallback = dataCallback;
        this.telroLinInfo = telroLinInfo;
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... voids) {
        boolean nativeIsInitialized = false;
        // Polls isNativeInitialized in a tight loop with no sleep until it returns true; if it
        // never does, the task never finishes.
        while (!nativeIsInitialized) {
            if (this.dataCallback.isNativeInitialized()) {
                nativeIsInitialized = true;
                Router.Init(this.dataPath, this.cachePath, NativeAPIProvider.getInstance().mapFloorHeight());
            }
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.cachePath = MapView.getCachePath(this.context);
        // telroLinInfo must be non-null before execute, since its databasePath is read here.
        this.dataPath = telroLinInfo.databasePath;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.dataCallback != null) {
            dataCallback.onRouterInit();
        }
        Log.i(TAG, "Routing is ready");
    }
}
