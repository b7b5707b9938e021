/*
 * Saves a Nav in a Bundle as its Uri under the key "navigation", and rebuilds a Nav from that Uri.
 */
package app.util;

import android.net.Uri;
import android.os.Bundle;

import app.events.Nav;

public class NavigationBundle {
    /**
     * Returns null when the bundle is null or holds no Uri under the key.
     */
    public static Nav getNavigation(Bundle bundle) {
        if (bundle != null) {
            Uri uri = (Uri) bundle.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }

        return null;
    }

    public static void putNavigation(Nav nav, Bundle bundle) {
        bundle.putParcelable("navigation", nav.toUri());
    }

}
