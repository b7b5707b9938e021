/*
 * Stand-in for the device's advertising id (an ad service that can't be had here): the device has
 * none, so the app's device id stays empty.
 */
package extensions;

import android.content.Context;

public final class AdvertisingIdHelper {

    private AdvertisingIdHelper() {
    }

    public static String getAdvertisingId(Context context) {
        return null;
    }
}
