/*
 * Hosts the game screen: a tab pager built from game sections, a stats child fragment, a floating
 * menu for entering codes and a bottom bar of game actions. onViewCreated loads the sections,
 * builds the view and registers on the event bus, and onDestroyView unregisters. Login and
 * database-clear events rerun the load and rebuild through refreshTabs, and tab-update events swap
 * the adapter's data in place. Each code-entry button goes to one shared CodeEntryHandler.
 * onResume consumes a scanned code left in sync preferences.
 */
package app.game;

import android.Manifest;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.core.model.CoreModel;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.beacon.BeaconComponent;
import app.bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.events.Nav;
import snackbar.SnackbarBuilder;
import app.permission.BluetoothHelper;
import app.permissions.ConfirmationHelper;
import app.res2.AttrRes;
import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.PrivacySettingsFragment;
import app.screens2.TabPagerFragment;
import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;
import app.sync.SyncPrefs;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.BottomBarLocator;
import app.util.ReplaceInfoUtil;

import io.Subscribe;

import org.json.JSONArray;

/**
 * Fragment that shows the game tabs, the code entry actions and the game bottom bar
 */
public class GameFragment extends TabPagerFragment {

    /**
     * Set only by createAdapter, so it stays null until the pager is first built, which
     * onGameTabsUpdated checks for.
     */
    private GameTabsAdapter pagerAdapter;

    /**
     * Starts empty and is replaced by fetchSections only on success, so the adapter always gets a
     * non-null list.
     */
    private ArrayList<GameTab> tabs = new ArrayList<>();
    /**
     * Helper built for the camera permission; onAddClick passes it to the code handler, and
     * onRequestPermissionsResult reads grant results through it.
     */
    private final BluetoothHelper cameraPermission = new BluetoothHelper(Manifest.permission.CAMERA);
    private final CodeEntryHandler codeEntryHandler = new CodeEntryHandler();

    /**
     * True only when the attendee list is enabled and either the leaderboard is forced by config
     * or the attendee_list feature is allowed; both must pass, so forcing alone does not show the
     * item.
     */
    private boolean isAttendeeListVisible() {
        return AttendeeApi.getInstance().isAttendeeListEnabled()
                && (AppConfig.isActionsLeaderboardForced()
                || FeatureRestrictions.getInstance().isFeatureAllowed(
                FeatureRestrictions.Feature.attendee_list
        ));
    }

    private void setupFloatingMenu(View v) {
        // Requires the scan button on the main screen but not in the bottom bar, so the floating
        // menu and the bottom bar's add item (which needs both flags) never show together.
        final boolean showFloatingMenu = AppConfig.isActionsScanButtonOnMainShown()
                && !AppConfig.isActionsScanButtonInBottomBarShown()
                && isUserSignedIn()
                ;

        FloatingActionsMenu menuMultipleActions =
                v.findViewById(ResourceIds.fab_menu);
        menuMultipleActions.setVisibility(showFloatingMenu ? View.VISIBLE : View.GONE);

        // menu style
        styleFloatingMenu(menuMultipleActions);

        // main button style
        View aButton = menuMultipleActions.findViewById(ResourceIds.fab_main_button);
        styleFabColors(aButton);

        JSONArray buttonActions = AppConfig.getGameCodeInputMethods();
        // A single configured method gets the main button directly; null, empty or multi-entry
        // arrays fall to the sub-button branch. Example: ["scan"] wires the main button to
        // onScanClick, while ["manual","scan"] styles and wires both sub-buttons.
        if (buttonActions != null && buttonActions.length() == 1) {
            final String singleButtonAction = buttonActions.optString(0);
            if ("manual".equals(singleButtonAction)) {
                aButton.setOnClickListener(this::onManualEntryClick);
            } else if ("scan".equals(singleButtonAction)) {
                aButton.setOnClickListener(this::onScanClick);
            } else {
                // Any single method other than manual or scan, including an empty string from
                // optString, shows the help message instead.
                aButton.setOnClickListener(GameFragment::onHelpClick);
            }
        } else {
            // Sub-buttons
            View scanButton = v.findViewById(ResourceIds.fab_scan);
            styleFabColors(scanButton);
            // Sub-button clicks collapse the expanded menu before starting the entry flow.
            scanButton.setOnClickListener(
                    (View btn) -> onScanMenuItemClick(menuMultipleActions, btn));

            FloatingActionButton manualButton =
                    v.findViewById(ResourceIds.fab_manual);
            styleFabColors(manualButton);
            manualButton.setOnClickListener(
                    (View btn) -> onManualMenuItemClick(menuMultipleActions, btn));
        }
    }

    /**
     * Setup and show the bottom bar
     */
    private void setupBottomBar(View v) {

        BottomBarView bottomBar = BottomBarLocator.findBottomBar(v, ResourceIds.bottom_bar);
        // Layouts without a bottom bar skip the whole setup.
        if (bottomBar == null) {
            return;
        }

        // reset bar
        bottomBar.removeAllItems();

        // don't show
        if (!canShowConnections()) {
            // Items are cleared before this check, so a hidden bar also holds no stale items from
            // an earlier call.
            bottomBar.setVisibility(View.GONE);
            return;
        }

        // show
        bottomBar.setVisibility(View.VISIBLE);

        // configure
        bottomBar.applyThemeDrawables();

        if (AppConfig.isActionsRulesEnabled()) {
            // game rules
            new BarItem.Builder(getString(StringRes.game_rules), null)
                    .setOnClickListener(GameFragment::onGameRulesClick)
                    .setParent(bottomBar)
                    .build();
        }

        if (AppConfig.isActionsScanButtonInBottomBarShown() && AppConfig.isActionsScanButtonOnMainShown()) {
            // add
            new BarItem.Builder(getString(StringRes.game_add), requireContext().getDrawable(ResIdsSecond.ic_add))
                    .setOnClickListener(this::onAddClick)
                    .setTint(themeColor(AttrRes.fab_color_normal))
                    .setParent(bottomBar)
                    .build();
        }

        if (isAttendeeListVisible()) {
            // list
            new BarItem.Builder(getString(StringRes.game_leaderboard), null)
                    .setOnClickListener(this::onLeaderboardClick)
                    .setParent(bottomBar)
                    .build();
        }
    }

    /**
     * Connections need the actions feature enabled, a signed-in attendee and the
     * action_connections feature allowed; any failure hides the whole bar.
     */
    private boolean canShowConnections() {
        return AppConfig.isActionsEnabled() && isUserSignedIn()
                && FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.action_connections);
    }

    private boolean isUserSignedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    private void onManualEntryClick(View v) {
        codeEntryHandler.showManualEntry(getContext());
    }

    private void onScanClick(View v) {
        codeEntryHandler.startScan();
    }

    private static void onHelpClick(View v) {
        SnackbarBuilder.create()
                .message(StringRes.game_help)
                .show();
    }

    private void onScanMenuItemClick(FloatingActionsMenu m, View v) {
        m.collapse();
        codeEntryHandler.startScan();
    }

    private void onManualMenuItemClick(FloatingActionsMenu m, View v) {
        m.collapse();
        codeEntryHandler.showManualEntry(getContext());
    }

    private static void onGameRulesClick(View v) {
        ReplaceInfoUtil.post(new Nav("/game_rules"));
    }

    private void onAddClick(View v) {
        codeEntryHandler.showOptions(requireContext(), cameraPermission, this);
    }

    private void onLeaderboardClick(View v) {
        // Forcing the leaderboard skips the opt-out check; otherwise an opted-out attendee is
        // asked to opt in first.
        if (AppConfig.isActionsLeaderboardForced()
                || !AttendeeApi.getInstance().isAttendeeListOptedOut()) {
            ReplaceInfoUtil.post(new Nav("/leaderboard"));
        } else {
            requestAttendeeListOptIn();
        }
    }

    /**
     * Called back after the opt-in choice is applied, so it navigates only if the attendee is no
     * longer opted out, and otherwise does nothing.
     */
    private static void openLeaderboardIfAllowed() {
        if (!AttendeeApi.getInstance().isAttendeeListOptedOut()) {
            ReplaceInfoUtil.post(new Nav("/leaderboard"));
        }
    }

    private static void setAttendeeListOptIn(boolean optIn) {
        // The preference stores the opt-out flag, so it is the inverse of the choice: opting in
        // writes false.
        SyncPrefs.putPref("Sync_user_attendee_list_opt_out", !optIn);
        PrivacySettingsFragment.setAttendeeListOptIn(optIn, GameFragment::openLeaderboardIfAllowed);
    }

    private void refreshTabs() {

        // Events can arrive when no view exists; then nothing is rebuilt.
        View v = getView();
        if (v == null) {
            return;
        }

        // Get the view for the empty text
        final AzimovTextView emptyText = v.findViewById(ResourceIds.empty_text);

        // On failure the previous tabs list is kept, so the pager is rebuilt from stale or empty
        // tabs behind the empty text.
        try {
            // get the tabs, handle refresh
            this.tabs = GameApi.getInstance().fetchSections();

            // hide text
            emptyText.setVisibility(View.GONE);

        } catch (NoPermissionException apiEx) {
            // show text
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(this.getString(StringRes.game_empty));

        }

        // setup the view pager.
        setupPager(v);

        // setup the menu
        setupFloatingMenu(v);

        // setup bottom bar
        setupBottomBar(v);
    }

    /**
     * Shows the attendee list opt-in confirmation.
     */
    private void requestAttendeeListOptIn() {
        // The chosen boolean goes to setAttendeeListOptIn, which saves it and may then open the
        // leaderboard.
        new ConfirmationHelper().show(
                SemanticStrings.getSettingsAttendeeOptinSubtitle(), this, GameFragment::setAttendeeListOptIn
        );
    }

    private void styleFabColors(View v) {
        // Views that are not this library's button are left unstyled; each colour is applied only
        // when the theme defines it.
        if (v instanceof FloatingActionButton) {
            FloatingActionButton button = (FloatingActionButton) v;

            Integer normalColor = themeColor(AttrRes.fab_color_normal);
            if (normalColor != null) {
                button.setColorNormal(normalColor);
            }

            Integer pressedColor = themeColor(AttrRes.fab_color_pressed);
            if (pressedColor != null) {
                button.setColorPressed(pressedColor);
            }
        }
    }

    /** The theme's colour for the attribute, or null when the theme has none. */
    private Integer themeColor(int attr) {
        TypedValue value = new TypedValue();
        // Also null when the fragment has no activity; value.data is the resolved colour integer.
        return getActivity() != null && getActivity().getTheme().resolveAttribute(attr, value, true) ? value.data : null;
    }

    private void styleFloatingMenu(FloatingActionsMenu menu) {
        // the menu's add button colors are private fields, so they are set via reflection
        Integer normalColor = themeColor(AttrRes.fab_color_normal);
        // Each colour is set independently, so a failure on one field is logged and leaves the
        // other unaffected and the menu with its default colour.
        if (normalColor != null) {
            try {
                Field declaredField = menu.getClass().getDeclaredField("mAddButtonColorNormal");
                declaredField.setAccessible(true);
                declaredField.setInt(menu, normalColor);
            } catch (Exception e) {
                AppLog.errorWithThrowable("Game_Fragment", "styleFloatingMenu", e);
            }
        }

        Integer pressedColor = themeColor(AttrRes.fab_color_pressed);
        if (pressedColor != null) {
            try {
                Field declaredField = menu.getClass().getDeclaredField("mAddButtonColorPressed");
                declaredField.setAccessible(true);
                declaredField.setInt(menu, pressedColor);
            } catch (Exception e) {
                AppLog.errorWithThrowable("Game_Fragment", "styleFloatingMenu", e);
            }
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        // Built from whatever tabs were loaded last; the list stays empty while loading has failed.
        this.pagerAdapter = new GameTabsAdapter(getChildFragmentManager(), tabs);
        return this.pagerAdapter;
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // Reloads sections and rebuilds pager, menu and bar, since signing in changes which
        // buttons and items apply.
        refreshTabs();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.ClearDatabaseEvent event) {
        refreshTabs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_game, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, matching the register at the end of
        // onViewCreated, so no event handler runs against a destroyed view.
        EventBus.unregister(this);
        super.onDestroyView();

    }

    @Subscribe
    public void onGameTabsUpdated(ItemListHolder event) {
        // No pager is set up while the tabs failed to load, so only the empty text shows.
        if (pagerAdapter == null) {
            return;
        }
        ArrayList<GameTab> tabs = event.getItems();
        // Swaps the data in place; the strip shows only with more than one tab, e.g. one tab hides
        // it and two show it.
        pagerAdapter.setTabs(tabs);
        PagerSlidingTabStrip tabStrip = getView().findViewById(ResourceIds.tabStrip);
        tabStrip.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only request code 8 is handled; on grant scanning starts right away, otherwise the
            // helper handles the denial with the activity.
            case 8: {
                if (cameraPermission.allResultsGranted(grantResults)) {
                    codeEntryHandler.startScan();
                } else {
                    // permission denied
                    cameraPermission.handleResult(grantResults, getActivity());
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check for scanned code
        String code = SyncPrefs.getPref("pref_scanner_code", "");
        if (AppUtil.hasText(code)) {

            // check for a code
            ScannerCodeHandler handler = new ScannerCodeHandler();
            handler.handle(code);
        }

        // reset scanner code
        SyncPrefs.removePref("pref_scanner_code");
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {

        // Get the view for the empty text
        final AzimovTextView emptyText = v.findViewById(ResourceIds.empty_text);

        try {

            // get the tabs, handle refresh
            this.tabs = GameApi.getInstance().fetchSections();

            // hide text
            emptyText.setVisibility(View.GONE);

            // The parent setup runs only after sections load; when loading fails it is skipped and
            // only the empty text shows.
            super.onViewCreated(v, savedInstanceState);

        } catch (NoPermissionException apiEx) {

            // show text
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(this.getString(StringRes.game_empty));

        }

        // Create the stats fragment
        GameStatsFragment fragment = new GameStatsFragment();
        // replace rather than add, so a recreated view does not stack a second stats fragment in
        // the container.
        getChildFragmentManager().beginTransaction().replace(ResourceIds.stats_container, fragment).commit();

        // setup the menu
        setupFloatingMenu(v);

        // setup bottom bar
        setupBottomBar(v);

        // enable bluetooth if needed
        if (isUserSignedIn()) {
            // Bluetooth tracking is requested only for a signed-in attendee whose beacon delegate
            // manager is active.
            if (CoreModel.getInstance()
                    .getComponent(BeaconComponent.class)
                    .getDelegateManager()
                    .isActive()) {
                // enable
                GameApi
                        .getInstance()
                        .post(TrackingEvent.ENABLE_BLUETOOTH);
            }

        }

        // Registered last, after the view is fully built, so bus events never see a half-set-up
        // screen.
        EventBus.register(this);
    }

}
