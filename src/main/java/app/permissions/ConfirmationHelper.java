/*
 * Shows a platform alert dialog with OK and Cancel and reports the user's choice through Callback.
 */
package app.permissions;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

/**
 * Asks the user to confirm a message; the callback hears whether it was accepted.
 */
public class ConfirmationHelper {

    public interface Callback {
        void onResult(boolean accepted);
    }

    public void show(String message, Fragment fragment, Callback callback) {
        // A cancelled dialog reports false just as the Cancel button does; requireContext throws
        // when the fragment is not attached.
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(false))
                .setOnCancelListener(dialog -> callback.onResult(false))
                .show();
    }
}
