package prompts;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.res2.StringRes;
import app.util.AppUtil;

/**
 * Asks the user to rate the app in the store (AppUtil.createMarketPromptFragment); opening the
 * store is remembered, so the prompt is not made again.
 */
public class MarketPromptFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringRes.rate_this_app)
                .setPositiveButton(StringRes.openStore, (dialog, which) -> {
                    AppUtil.setMarketOpened(true);
                    AppUtil.openStoreForApp(requireActivity(), getString(StringRes.rate_this_app));
                })
                .setNegativeButton(StringRes.cancel, null)
                .create();
    }
}
