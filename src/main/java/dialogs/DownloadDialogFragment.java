/*
 * Shows an alert dialog with a horizontal progress bar: onIndex moves the bar and onTitle replaces
 * the dialog's message. Both callbacks drop their call if the dialog or bar does not exist yet.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.details.TitleListener;

import com.selbero.azimov.R;

/**
 * The first-run database download dialog: a progress bar that follows the download's percent,
 * and its message, which an error replaces.
 */
public class DownloadDialogFragment extends DialogFragment implements TitleListener {

    private ProgressBar progressBar;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bar is created only here, so progress that arrives before the dialog is created is
        // skipped by the null check in onIndex.
        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, the index passed to onIndex reads as a percentage.
        progressBar.setMax(100);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.downloading_document)
                .setView(progressBar)
                .create();
    }

    @Override
    public void onTitle(String title) {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(title);
        }
    }

    @Override
    public void onIndex(int index) {
        if (progressBar != null) {
            progressBar.setProgress(index);
        }
    }
}
