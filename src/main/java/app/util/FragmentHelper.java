/*
 * Holds a lazily created singleton whose one job, on notifyFragment, is to read a theme colour
 * resource for the fragment's context. It also offers a null-tolerant upper-casing helper.
 */
package app.util;

import androidx.fragment.app.Fragment;

import app.res2.ResIdsFirst;

import com.selbero.azimov.model.ThemeResources;

import java.util.Locale;

public class FragmentHelper {

    private static FragmentHelper instance = null;

    private FragmentHelper() {
    }

    private static FragmentHelper getInstance() {

        // Creation happens without locking. The class has no instance fields, so an extra instance
        // made by a race behaves the same.
        if (instance == null) {
            instance = new FragmentHelper();
        }

        return instance;
    }

    public static void notifyFragment(Fragment fragment) {
        getInstance().dispatchFragment(fragment);
    }

    private void dispatchFragment(Fragment f) {
        ThemeResources.getColorRes(f.getContext(), ResIdsFirst.resIdLowerS);
    }

    /**
     * Safe to upper case. Handles null values.
     */
    public static String toUpperCaseSafe(String text) {
        // Locale.US keeps the result independent of the device locale, so "i" always becomes "I".
        return text != null ? text.toUpperCase(Locale.US) : null;
    }
}
