/*
 * Stores an API key in preferences and signs request text with HMAC-SHA256. The signing key is
 * built from part of the stored key plus a salt read from string resources. saveApiKey and
 * clearApiKey write the preference that loadApiKey, hasApiKey and signWithHmac read, so a key must
 * be saved before signing. The network helpers check the active connection through the application
 * context and show a short snackbar when offline. openWifiSettings tries two ways to open the
 * system Wi-Fi screen.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import messages.MessageView;
import snackbar.SnackbarBuilder;
import app.res2.StringRes;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.PreferencesStore;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ApiSigning {
    private static final String TAG = "xr.e0";

    /**
     * Stores an empty string rather than removing the entry, so hasApiKey returns false
     * afterwards.
     */
    public static void clearApiKey() {
        saveApiKey("");
    }

    protected static String loadApiKey(){
        return PreferencesStore.getDefaultPreferences().getString("PREF_EB_API_HMAC_KEY","");
    }

    public static String signWithHmac(String message) {
        String apiKey;

        String key;
        String salt;
        String newQuery;

        apiKey = loadApiKey();
        salt = Controller.getAppContext().getString(StringRes.apiHmacSalt);

        // Expects the stored value to contain the ':::' separator. The segment after the first
        // separator, with the salt appended, becomes the HMAC key, and any text after a second
        // separator is ignored.
        String[] pieces = apiKey.split(":::");
        key = pieces[1] + salt;

        try { 
            newQuery = ValueUtil.hmac(key, message, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            AppLog.verbose(TAG, "Error generating HMAC key: " + e.getMessage());
            // If the algorithm or key is rejected, the error is logged and the input is returned
            // unchanged, so the caller gets unsigned text rather than an exception.
            newQuery = message;
        }
        return newQuery;
    }

    public static boolean hasApiKey() {
        String str = loadApiKey();
        String salt = Controller.getAppContext().getString(StringRes.apiHmacSalt);
        // Checks only that both the stored key and the salt are non-empty, not that the key
        // contains the separator.
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(salt);
    }

    public static void saveApiKey(String str) {
        PreferencesStore.getDefaultPreferences().putString("PREF_EB_API_HMAC_KEY", str);
    }

    public static boolean requireNetwork() {
        return requireNetworkWithMessage(StringRes.noNetworkMessage);
    }

    public static boolean requireNetworkWithMessage(int message) {
        if (!isNetworkAvailable()) {
            // The argument is a string resource id; when a connection is present, nothing is shown
            // and true is returned.
            SnackbarBuilder.create().message(message).duration(MessageView.ToastDuration.SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable() {
        boolean isAvailable = false;

        Context context = Controller.getAppContext();

        if (context != null) {
            ConnectivityManager cmgr = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cmgr.getActiveNetworkInfo();
            // A connection that is still being set up counts as available, and a missing app
            // context gives false.
            isAvailable = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        }

        return isAvailable;
    }

    public static void openWifiSettings() {
        Context context = Controller.getAppContext();
        if (context != null) {
            // wifi settings #1
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                // NEW_TASK is needed because the activity is started from an application context,
                // not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                AppLog.verbose(TAG,"Error opening wifi settings: "+e.getMessage());

                // wifi settings method #2
                try {
                    // Fallback to the public Wi-Fi settings action. A failure here is only logged,
                    // so the method never throws.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS, null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ee) {
                    AppLog.verbose(TAG,"Error opening wifi settings method 2: "+ee.getMessage());
                }
            }
        }
    }

}
