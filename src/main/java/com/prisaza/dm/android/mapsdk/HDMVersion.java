package com.prisaza.dm.android.mapsdk;

import android.text.TextUtils;

import com.prisaza.dm.android.utils.TelroLin;

/**
 * The SDK's version against the one a map's data asks for.
 */
public final class HDMVersion {

    private HDMVersion() {
    }

    /** A map that names no version, or one no newer than this SDK's, can be shown. */
    public static boolean isSDKCompatible(TelroLin telroLin) {
        if (TextUtils.isEmpty(telroLin.targetSDKVersion)) return true;
        String[] wanted = telroLin.targetSDKVersion.split("\\.");
        String[] current = BuildConfig.TELROLIN_SDK_VERSION_STRING.split("\\.");
        for (int i = 0; i < Math.max(wanted.length, current.length); i++) {
            int w = i < wanted.length ? Integer.parseInt(wanted[i].trim()) : 0;
            int c = i < current.length ? Integer.parseInt(current[i]) : 0;
            if (w != c) return w < c;
        }
        return true;
    }
}
