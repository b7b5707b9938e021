package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Airship's Autopilot: the app names its subclass in the manifest's
 * "com.urbanairship.autopilot" meta-data; automatic take-off makes one, takes its config options
 * and hands it the airship once ready.
 */
public abstract class Autopilot implements UAirship.OnReadyCallback {

    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    public static void automaticTakeOff(Context context) {
        if (UAirship.isFlying() || UAirship.isTakingOff()) return;
        Autopilot autopilot;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(AUTOPILOT_MANIFEST_KEY);
            if (className == null) return;
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            Log.e("Autopilot", "Unable to load the autopilot", e);
            return;
        }
        UAirship.takeOff(context, autopilot.createAirshipConfigOptions(context), autopilot);
    }

    public abstract AirshipConfigOptions createAirshipConfigOptions(Context context);
}
