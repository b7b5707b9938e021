package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.res2.StringRes;
import app.screens2.AboutFragment;

/**
 * Asks whether to tell a friend about the app, and shares it on yes.
 */
public class SupportDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.tell_a_friend)
                .setPositiveButton(StringRes.shareLabel, (dialog, which) -> AboutFragment.shareApp(getActivity()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
