package app.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.config.AppConfig;
import app.ui.details.LifecycleHooks;
import logout.LogoutDialogFragment;

import java.lang.ref.WeakReference;

/**
 * Progress dialogs for screens that wait on the network or a save; as an activity's component
 * (DualPanelActivity adds one) it follows that activity's lifecycle.
 */
public class DialogProvider implements LifecycleHooks {

    /** The activity of the most recently created or resumed provider, where the shown dialogs go. */
    private static WeakReference<FragmentActivity> current = new WeakReference<>(null);

    public DialogProvider(FragmentActivity activity) {
        current = new WeakReference<>(activity);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                current = new WeakReference<>(activity);
            }
        });
    }

    /** The fragment manager of the current activity; null without one. */
    private static FragmentManager currentFragmentManager() {
        FragmentActivity activity = current.get();
        return activity != null ? activity.getSupportFragmentManager() : null;
    }

    /** A spinner shown while a long list is built; the caller dismisses it. */
    public static DialogFragment getFragmentManager() {
        return showProgressDialog();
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

    public static DialogFragment newProgressDialog() {
        return showProgressDialog();
    }

    public static DialogFragment getLoadingDialogFragment(String message, int style) {
        return createProgressDialog(message, style);
    }

    /** A spinner shown on the current activity (when there is one). */
    public static DialogFragment showProgressDialog() {
        DialogFragment dialog = createProgressDialog();
        FragmentManager manager = currentFragmentManager();
        if (manager != null) {
            dialog.show(manager, null);
        }
        return dialog;
    }

    public static DialogFragment showLoadingDialog() {
        return showProgressDialog();
    }

    public static DialogFragment createDialog() {
        return showProgressDialog();
    }

    /** The log-out question with the message, shown on the current activity when show is set. */
    public static DialogFragment createDialog(boolean cancelable, String message, boolean show) {
        LogoutDialogFragment dialog = new LogoutDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        FragmentManager manager = currentFragmentManager();
        if (show && manager != null) {
            dialog.show(manager, null);
        }
        return dialog;
    }

    /** The picker of the signed-in attendee's events, opened over the current activity. */
    public static void showProfilePicker(boolean cancelable) {
        FragmentActivity activity = current.get();
        if (activity != null) {
            activity.startActivity(new Intent(activity, AppConfig.getMultiEventPickerClass()));
        }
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
