package app.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.details.LifecycleHooks;

/**
 * Progress dialogs for screens that wait on the network or a save; as an activity's component
 * (DualPanelActivity adds one) it follows that activity's lifecycle.
 */
public class DialogProvider implements LifecycleHooks {

    public DialogProvider(FragmentActivity activity) {
    }

    /** A spinner with no message. */
    public static DialogFragment createProgressDialog() {
        return createProgressDialog(null, ProgressDialog.STYLE_SPINNER);
    }

    /** A progress dialog with the message, in ProgressDialog's style (0 spinner, 1 bar). */
    public static DialogFragment createProgressDialog(String message, int style) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("style", style);
        fragment.setArguments(args);
        return fragment;
    }

    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireContext());
            dialog.setMessage(requireArguments().getString("message"));
            dialog.setProgressStyle(requireArguments().getInt("style"));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
