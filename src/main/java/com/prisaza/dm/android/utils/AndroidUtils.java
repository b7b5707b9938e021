package com.prisaza.dm.android.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import com.prisaza.dm.android.mapsdk.R;

/**
 * The map view's device helpers: the OpenGL ES version, dp to pixels, and the links of its logo
 * and legal notice.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static boolean isSupportGLES30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    public static int dpi2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Opens the page that the map's logo links to (the string hdm_telrolin_tm_url; none when empty). */
    public static void tryOpenTelroLinTM(Context context) {
        tryOpenUrl(context, context.getString(R.string.hdm_telrolin_tm_url));
    }

    public static void tryOpenUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // no browser on the device
        }
    }
}
