/*
 * Handles the back press differently by device type. Tablets, read from a boolean resource, get
 * the activity's own back handling. Phones pop the fragment back stack, or finish the activity
 * when the stack is empty.
 */
package app.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.res2.BoolResIds;
import com.selbero.azimov.Controller;

public class NavigationUtil {

    public static void handleBackPress(FragmentActivity activity) {
        if (isTablet()) {
            activity.onBackPressed();
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    public static boolean isTablet() {
        return Controller.getAppContext().getResources().getBoolean(BoolResIds.isTablet);
    }
}
