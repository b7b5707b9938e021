/*
 * Builds a one-button alert from arguments that a caller fills through Builder and attaches to the
 * fragment before showing it. onCreateDialog reads the message text and the button's string
 * resource back out of that bundle.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows a message and one button that closes it; its arguments come from
 * {@link Builder}.
 */
public class MessageDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no bundle was attached, so the Builder's bundle must be set
        // as the fragment's arguments before the dialog is created.
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_POSITIVE_BUTTON), null)
                .create();
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            args.putInt(ARG_POSITIVE_BUTTON, textRes);
            return this;
        }

        public Bundle build() {
            // Hands back the builder's own bundle, not a copy, so setter calls made after build()
            // still change it.
            return args;
        }
    }
}
