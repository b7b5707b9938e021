/*
 * Looks up an Android string resource by name through a shared static Context. It falls back to
 * the given default when no context is set or no string of that name exists, which getIdentifier
 * reports as ID_NULL.
 */
package com.prisaza.dm.android.routing;

import android.content.Context;
import android.content.res.Resources;

public class Localization {
    public static Context context;

    public String get(String key, String defValue) {
        String result = defValue;
        if (context != null) {
            Resources res = context.getResources();
            int strId = res.getIdentifier(key, "string", context.getPackageName());
            if (strId != Resources.ID_NULL) {
                result = res.getString(strId);
            }
        }
        return result;
    }
}
