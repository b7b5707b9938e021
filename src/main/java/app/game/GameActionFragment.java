/*
 * Shows the detail page of one game action: cover picture, an optional points line, label, usage
 * text, a grid of its visible child actions and a description. A bottom bar adds rules, scan and
 * leaderboard buttons, each switched on by app config. The action is looked up from the navigation
 * serial when the view is created. It is redrawn through showAction whenever a GameTabUpdatedEvent
 * brings an actions tab holding the same key. The selected action also drives a share menu item.
 * Scanning waits for the camera permission, and a scanned code left in preferences is handled on
 * resume.
 */
package app.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.MapDefaults;
import app.config.SemanticStrings;
import app.events.Nav;
import app.permission.BluetoothHelper;
import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.MenuRes;
import app.res2.PluralRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.BaseNavFragment2;
import app.sync.SyncPrefs;
import app.util.AppUtil;
import app.util.BottomBarLocator;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.BottomBarView;

import io.Subscribe;

import java.util.ArrayList;

public class GameActionFragment extends BaseNavFragment2 {

    private final BluetoothHelper cameraPermission = new BluetoothHelper(Manifest.permission.CAMERA);
    private final CodeEntryHandler scanLauncher = new CodeEntryHandler();
    private final ScannerCodeHandler scanCodeHandler = new ScannerCodeHandler();
    private ImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView dateView;
    private RecyclerView actionsList;
    private GameActionsAdapter actionsAdapter;
    private TextView descriptionView;
    private BottomBarView bottomBar;

    /**
     * The action currently on screen. showAction compares against it to skip redrawing the same
     * action, and onCreateOptionsMenu reads it.
     */
    private GameAction selectedAction;

    private void showAction(GameAction detail) {
        Activity activity = getActivity();
        // Returns early when detached, when no action was found, or when the same action is
        // already shown. The last check is why onViewCreated clears selectedAction first.
        if (activity == null || detail == null || detail.equals(selectedAction)) {
            return;
        }
        selectedAction = detail;
        // Rebuilds the options menu, so onCreateOptionsMenu creates or drops the share item for
        // the new action.
        activity.invalidateOptionsMenu();

        ImageLoader.ImageRequest.load(coverImage, detail.getPictureUrl())
                .placeholder(ViewUtil.PlaceholderType.GENERIC)
                .start();

        Integer points = detail.getValue();

        // The points line needs a positive value and the config switch. For 5 points, the plural
        // resource picks its form for 5 and formats 5 into it.
        if (points != null && points > 0 && AppConfig.isActionsPointsOnDetailShown()) {
            titleView.setText(requireContext().getResources().getQuantityString(PluralRes.pointsPlural, points, points));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        subtitleView.setText(detail.getLabel());
        ViewUtil.setHtmlText(detail.getUsesText(), dateView);
        // Only visible children are listed. With none, the grid is hidden rather than left empty.
        ArrayList<GameAction> actions = detail.getVisibleChildren();
        if (actions != null && !actions.isEmpty()) {
            actionsAdapter.setActions(actions);
            actionsList.setVisibility(View.VISIBLE);
        } else {
            actionsList.setVisibility(View.GONE);
        }
        String description = detail.getDesc();
        if (AppUtil.hasText(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private int columnCount() {
        // Two columns in a single-pane portrait layout, four otherwise.
        return AppUtil.isPortraitSinglePane(getActivity(), getOptions()) ? 2 : 4;
    }

    /**
     * Runs once per view creation, after the views are found. Each enabled button is built with
     * the bottom bar as its parent.
     */
    private void addActionButtons() {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.applyThemeDrawables();
        if (AppConfig.isActionsRulesEnabled()) {
            new BarItem.Builder(getString(StringRes.gameRulesLabel), null)
                    .setOnClickListener(GameActionFragment::openGameRules)
                    .setParent(bottomBar)
                    .build();
        }
        // The scan button needs both the bottom-bar switch and the detail-screen switch on.
        if (AppConfig.isActionsScanButtonInBottomBarShown() && AppConfig.isActionsScanButtonOnDetailShown()) {
            new BarItem.Builder(getString(StringRes.scanLabel), requireContext()
                    .getDrawable(DrawableRes.scanIcon))
                    .setOnClickListener(this::requestCamera)
                    .setParent(bottomBar)
                    .disableLabel()
                    .build();
        }
        if (AppConfig.isActionsLeaderboardEnabled()) {
            new BarItem.Builder(getString(StringRes.leaderboardLabel), null)
                    .setOnClickListener(GameActionFragment::openLeaderboard)
                    .setParent(bottomBar)
                    .build();
        }
    }

    private static void openGameRules(View v) {
        ReplaceInfoUtil.post(new Nav("/game_rules"));
    }

    private void requestCamera(View v) {
        scanLauncher.launch(requireContext(), cameraPermission, this);
    }

    private static void openLeaderboard(View v) {
        ReplaceInfoUtil.post(new Nav("/leaderboard"));
    }

    /**
     * Opens a child action on the same detail route with the child's key as serial. The new screen
     * resolves that key through GameApi in onViewCreated.
     */
    private static void openGameAction(GameAction detail) {
        Nav info = new Nav("/game_action");
        info.setSerial(detail.getKey());
        ReplaceInfoUtil.post(info);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected boolean shouldShowHint() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is offered only when the action's hasUser is true; otherwise this
        // fragment adds nothing to the menu.
        if (selectedAction != null && selectedAction.hasUser()) {
            inflater.inflate(MenuRes.gameActionMenu, menu);
            MenuItem shareItem = menu.findItem(ResourceIds.shareMenuItem);
            ActionProvider shareActionProvider = MenuItemCompat.getActionProvider(shareItem);
            // Fills the two placeholders of the configured share message with the action label and
            // the event name.
            String shareMessage = SemanticStrings.getGameRewardGeneralShareMsg()
                    .replace("{:label:}", selectedAction.getLabel())
                    .replace("{:INFO_event_name:}", MapDefaults.getEventName());
            // The intent is attached only when the item's provider is a ShareActionProvider.
            if (shareActionProvider instanceof ShareActionProvider) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                intent.putExtra(Intent.EXTRA_SUBJECT, selectedAction.getLabel());
                intent.setType("text/plain");
                ((ShareActionProvider) shareActionProvider).setShareIntent(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.gameActionFragment, container, false);
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        // Before any action is shown there is nothing to refresh, and events with other tab types
        // are ignored below.
        if (selectedAction != null) {
            GameTab tab = event.getItem();
            if (tab instanceof ActionsGameTab) {
                // The lookup holds hidden actions and first-level children, so a child's detail
                // can be refreshed too. A key missing from the new tab gives null, which
                // showAction ignores, so the old content stays.
                GameAction updated = ((ActionsGameTab) tab).getActionsByKey()
                        .get(selectedAction.getKey());
                showAction(updated);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request code of the camera permission used for scanning
        if (requestCode == 8) {
            if (cameraPermission.allResultsGranted(grantResults)) {
                // When every requested permission was granted, scanning starts at once; otherwise
                // the helper deals with the refusal.
                scanLauncher.startScan();
            } else {
                cameraPermission.handleResult(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A code stored under this preference is picked up on every resume.
        String code = SyncPrefs.getPref("pref_scanner_code", "");
        if (AppUtil.hasText(code)) {
            scanCodeHandler.handle(code);
        }
        // Removed whether or not it held text, so each stored code is handled at most once.
        SyncPrefs.removePref("pref_scanner_code");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverImage = view.findViewById(ResourceIds.coverImage);
        titleView = view.findViewById(ResourceIds.titleText);
        subtitleView = view.findViewById(ResourceIds.subtitleText);
        dateView = view.findViewById(ResourceIds.dateText);
        actionsList = view.findViewById(ResourceIds.actionsList);
        descriptionView = view.findViewById(ResourceIds.descriptionText);
        bottomBar = BottomBarLocator.findBottomBar(view, ResourceIds.bottomBar);

        actionsAdapter = new GameActionsAdapter(new ArrayList<>());
        // The column count is decided once, when the view is created.
        actionsList.setLayoutManager(new GridLayoutManager(getContext(), columnCount()));
        actionsList.setAdapter(actionsAdapter);
        actionsAdapter.setOnActionClickListener(GameActionFragment::openGameAction);

        int titleColor = ThemeResources.ColorBuilder.create(getActivity())
                .withDefaultRes(ColorRes.gamePointsText)
                .getColorValue();
        int bannerColor = ThemeResources.ColorBuilder.create(getContext())
                .withDefaultRes(ColorRes.gameDescriptionBackground)
                .getColorValue();
        int bannerTextColor = ThemeResources.ColorBuilder.create(getContext())
                .withDefaultRes(ColorRes.gameDescriptionText)
                .getColorValue();
        titleView.setTextColor(titleColor);
        descriptionView.setBackgroundColor(bannerColor);
        descriptionView.setTextColor(bannerTextColor);

        Nav info = parseNavigation();
        String serial = info.getSerial();
        // Resolves the navigation serial to an action. With no match, an empty GameAction is shown
        // so the views are still filled.
        GameAction action = GameApi.getInstance().getAction(serial);
        // The views are new, so the previously shown action must not suppress populating them.
        selectedAction = null;
        showAction(action != null ? action : new GameAction());

        addActionButtons();
    }
}
