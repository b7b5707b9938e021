/*
 * Gives a details screen two always-visible action bar items. Confirm opens a yes/no dialog and
 * runs onConfirm only on yes. Save hides the keyboard, flags DetailsFragment for refresh and
 * merges form values from every FormValuesProvider content item and from the header. Values from
 * content items go straight into SyncPrefs. The merged map is then sent through AttendeeApi, and
 * navigateBack runs when the map is empty or the send succeeds; a failure shows a snackbar
 * instead.
 */
package app.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.details.DetailsSectionFactory;
import app.details.ExtendedDetailsSectionFactory;
import app.eventdetail.DetailPlugin;
import app.res2.StringRes;
import app.screens2.DetailsFragment;
import app.sections.FormValuesProvider;
import app.sync.AttendeeApi;
import app.sync.SyncPrefs;
import app.ui.details.BooleanCallback;
import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;
import app.util.AppUtil;

import snackbar.SnackbarBuilder;

import java.util.HashMap;
import java.util.Map;

public class ActionBarController extends DefaultDetailsController {

    public ActionBarController(ScreenHost host, DetailPlugin plugin) {
        super(host, plugin);
    }

    /**
     * Matches the DialogInterface.OnClickListener signature so it can serve as the positive-button
     * handler; dialog and which are ignored.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        onConfirm();
    }

    /**
     * Always returns true, so the click counts as handled at once; the real action waits for the
     * yes button, and the null no-listener just closes the dialog.
     */
    private boolean confirmAction(MenuItem item) {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.confirm_title)
                .setMessage(StringRes.confirm_message)
                .setPositiveButton(
                        android.R.string.yes,
                        (DialogInterface dialog, int which) -> onConfirmClicked(dialog, which)
                ).setNegativeButton(android.R.string.no, null).create().show();
        return true;
    }

    private boolean onSyncClicked(MenuItem item) {
        AppUtil.hideKeyboard(fragment.getActivity(), fragment.getToken());
        // The static refresh flag is set before anything is saved, so it stays set even when
        // nothing changes or the upload fails.
        DetailsFragment.needsRefresh = true;
        collectSettings();
        return true;
    }

    /**
     * Merging follows putAll order, so later sources win on duplicate keys. Example: item A gives
     * {name=x}, item B gives {name=y}, header gives {name=z}; the map sent holds name=z while
     * SyncPrefs holds name=y.
     */
    private void collectSettings() {
        Map<String, String> allSettings = new HashMap<String, String>();

        for (ContentItem item : this.contentItems) {
            if (item instanceof FormValuesProvider) {
                Map<? extends String, ? extends String> settings = ((FormValuesProvider) item).getFormValues();
                allSettings.putAll(settings);

                // Store directly to prefs also
                for (String key : settings.keySet()) {
                    // Prefs are written per item before the network call, so these values persist
                    // even if the later upload fails; header values are never written here.
                    SyncPrefs.putString(key, settings.get(key));
                }
            }
        }

        if (header instanceof FormValuesProvider) {
            allSettings.putAll(((FormValuesProvider) header).getFormValues());
        }

        // An empty map skips the network call entirely.
        if (allSettings.isEmpty()) {
            // nothing to update -- just go back
            navigateBack();
        } else {
            submitSettings(allSettings);
        }
    }

    protected void submitSettings(Map<String, String> allSettings) {

        // The progress dialog fragment is made non-cancelable and is dismissed when the callback
        // arrives.
        final DialogFragment dialog = app.controller.DialogProvider.newProgressDialog();
        dialog.setCancelable(false);

        AttendeeApi.getInstance().sendProfileUpdate(allSettings, null, new BooleanCallback() {

            @Override
            public void onResult(Boolean success) {

                // Dismissal is posted to the UI thread, so it does not depend on which thread
                // delivers the callback.
                AppUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                if (success) {
                    navigateBack();
                } else {
                    // failure: show an error message
                    SnackbarBuilder.create()
                            .message(StringRes.save_failed)
                            .show();
                }
            }
        });
    }

    @Override
    public void populateMenu(Menu menu) {
        // Clearing first keeps repeated menu builds from duplicating items; confirm is added
        // before save.
        menu.clear();
        addConfirmItem(menu);
        addSyncItem(menu);
    }

    @Override
    protected DetailsSectionFactory createController() {
        return new ExtendedDetailsSectionFactory(getItem(), fragment, plugin);
    }

    protected void addConfirmItem(Menu menu) {
        MenuItem confirmItem = menu.add(StringRes.confirm_title);
        confirmItem.setOnMenuItemClickListener((MenuItem item) -> confirmAction(item));
        // The two flags are OR-ed, so the item stays in the bar and shows its text label.
        confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    protected void addSyncItem(Menu menu) {
        MenuItem confirmItem = menu.add(StringRes.save);
        confirmItem.setOnMenuItemClickListener((MenuItem item) -> onSyncClicked(item));
        confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    protected void onConfirm() {
        // to be overridden
        navigateBack();
    }

    protected void navigateBack() {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        // With an empty back stack the whole activity is finished; otherwise only the top fragment
        // transaction is popped.
        if (manager.getBackStackEntryCount() == 0) {
            // no more fragments, close the activity

            getActivity().finish();
        } else {
            // clear the fragment from the stack

            manager.popBackStack();
        }
    }

}
