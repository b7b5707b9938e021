/*
 * Shows a yes/no alert and routes the answer. If a listener is set, the answer goes to it.
 * Otherwise a yes calls AttendeeApi's logout and a no does nothing.
 */
package logout;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.sync.AttendeeApi;
import com.selbero.azimov.R;

/**
 * Asks to log out, with the "message" argument (or "Logout"). The answer goes to the result
 * listener; without one, a yes logs out.
 */
public class LogoutDialogFragment extends DialogFragment {

    public interface OnResultListener {
        void onResult(Boolean result);
    }

    /**
     * Held only in this field, not in the arguments or saved state, so a recreated dialog has none
     * and a yes then logs out directly.
     */
    private OnResultListener listener;

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or a missing "message" key fall back to the logout string.
        String message = getArguments() != null ? getArguments().getString("message") : null;
        return new AlertDialog.Builder(requireContext())
                .setMessage(message != null ? message : getString(R.string.logout))
                .setPositiveButton(R.string.ok, (dialog, which) -> onResult(true))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onResult(false))
                .create();
    }

    private void onResult(boolean result) {
        if (listener != null) {
            listener.onResult(result);
        } else if (result) {
            AttendeeApi.getInstance().logout();
        }
    }
}
