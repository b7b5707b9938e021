/*
 * Resolves the absolute paths of the map's resource files and keeps one shared instance of them.
 * initialize reuses the cached instance while the TelroLin object returns the same resource config
 * object, and otherwise builds a new one; needsNewInitialize then reports whether that last call
 * built a new instance.
 */
package com.prisaza.dm.android.mapsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.prisaza.dm.android.utils.TelroLin;

import java.io.File;

public class TelroLinInfo {
    private static final String TAG = "sdk::TelroLinInfo";

    public final MapConfig mapConfig;
    public final MapResourcesConfig mapResourcesConfig;

    public final String atlasFile;
    public final String cellFolder;
    public final String fontFile;
    public final String sdfIconFile;
    public final String settingPath;
    public final String styleFile;
    public final String ruleFile;
    public final String databasePath;

    public static TelroLinInfo initialize(TelroLin telroLin, Context context) {
        // Reset first so that a call reusing the cached instance reports false.
        isNew = false;
        // The configs are compared by reference, so an equal but distinct config object still
        // causes a rebuild.
        if (instance == null || instance.mapResourcesConfig != telroLin.getMapResourceConfig(context)) {
            isNew = true;
            instance = new TelroLinInfo(telroLin, context);
            return instance;
        }
        return instance;
    }

    public static boolean needsNewInitialize() {
        return isNew;
    }

    public void logData() {
        Log.v(TAG, atlasFile);
        Log.v(TAG, cellFolder);
        Log.v(TAG, fontFile);
        Log.v(TAG, sdfIconFile);
        Log.v(TAG, settingPath);
        Log.v(TAG, databasePath);
        Log.v(TAG, styleFile);
        Log.v(TAG, ruleFile);
        Log.v(TAG, databasePath);
    }

    /**
     * Each path joins the installed directory and one config entry with File.separator; for
     * example, directory base and atlas entry a.png give base/a.png on Android.
     */
    public TelroLinInfo(TelroLin map, Context context) {
        mapResourcesConfig = map.getMapResourceConfig(context);

        String JSONPath = map.getInstalledPath(context);
        mapConfig = map.getMapConfig(context);

        atlasFile = JSONPath + File.separator + mapResourcesConfig.getAtlas();
        cellFolder = JSONPath + File.separator + mapResourcesConfig.getTiles();
        fontFile = JSONPath + File.separator + mapResourcesConfig.getFont();
        sdfIconFile = JSONPath + File.separator + mapResourcesConfig.getIcons();
        settingPath = JSONPath + File.separator + mapResourcesConfig.getMapConfig();
        databasePath = JSONPath + File.separator + mapResourcesConfig.getDatabase();
        styleFile = JSONPath + File.separator + mapResourcesConfig.getMapStyle();
        ruleFile = JSONPath + File.separator + mapResourcesConfig.getMapRule();
    }

    /**
     * Starts true, so needsNewInitialize reports true before any initialize call.
     */
    private static boolean isNew = true;
    @SuppressLint("StaticFieldLeak")
    private static TelroLinInfo instance = null;
}
