/*
 * Hosts the app's main screen: a drawer panel on the left and an optional detail panel on the
 * right, with navigation handed to a set of controllers. onCreate locks orientation, resolves the
 * first destination and then either relaunches the main activity (when Loader reports the app is
 * not initialized) or binds views and builds the controllers. The controllers sit in
 * lifecycleComponents, and each lifecycle callback is fanned out to them in registration order.
 * Navigation from the event bus waits in pendingNavigation until the drawer reports its menu is
 * ready, and new intents wait until the next onResume, where they are routed as URLs and come back
 * through handleRouteEvent.
 */
package com.selbero.azimov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.debug.Debug_Activity;
import com.selbero.azimov.model.SearchListener;
import com.selbero.azimov.model.ThemeResources;

import app.ui.details.ActivityHost;
import app.ui.details.FragmentHost;
import app.ui.details.LifecycleCallbacks;
import app.ui.details.LifecycleHooks;
import app.ui.details.LifecycleObserver;
import app.ui.details.MainHost;
import app.ui.details.MenuHost;
import app.ui.details.StateRestorer;
import app.ui.details.TitleListener;

import io.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.bus.EventBus;

import app.router.RouterComponent;

import data.RoutingContext;
import app.routing.EventKind;

import kotlin.Unit;
import io.reactivex.subjects.BehaviorSubject;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.navigation.NavigationComponent;

import app.events.Nav;
import app.events.ProgressController;

import actions.TabsAction;

import app.res2.BoolResIds;
import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.MenuRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import navigation2.NavMenuItem;
import navigation2.NavMenuProvider;

import app.media.GenericMediaController;
import app.media.MediaControllerContract;

import app.controller.AlertInfoHandler;
import app.controller.DbDownloadController;
import app.controller.DialogProvider;
import app.controller.DrawerController;
import app.controller.DualPanelController;
import app.controller.ModelController;
import app.controller.NavigationController;

import vd.AudioFeature;

import wq.PanelSide;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.CustomFontManager;
import app.util.NavigationBundle;
import app.util.ViewUtil;

import app.theme2.ThemeManager;

/**
 * Dual panel activity with a navigation drawer in the left hand side and the
 * content fragment on the right hand side
 */
public class DualPanelActivity extends AppCompatActivity implements MainHost,
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener, MenuHost.MenuListener {
    /**
     * Filled by initComponents in a fixed order that dispatchLifecycle follows; cleared in
     * onDestroy so no controller is called after destruction.
     */
    final private List<LifecycleHooks> lifecycleComponents = new ArrayList();
    /**
     * Set by onNewIntent and consumed once in onResume, which nulls it before routing so the same
     * intent is never routed twice.
     */
    private Intent pendingIntent = null;
    private ActivityHost primaryController;
    protected MenuHost drawerController;
    private StateRestorer stateRestorer;
    private LifecycleObserver viewBinder;
    private LifecycleCallbacks actionBarHelper;
    private MediaControllerContract toolbarController;
    private DialogProvider dispatcher;
    /**
     * Holds a navigation result from onReplaceFragment until onMenuChanged applies and clears it;
     * stays pending if the drawer never reports a menu change.
     */
    protected TabsAction pendingNavigation;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private View overlayView;
    private View detailPanel;
    private SearchView searchView;
    private TextView debugTextView;

    private void addLifecycleComponent(final LifecycleHooks component) {
        this.lifecycleComponents.add(component);
    }

    /**
     * Inflates the search menu and wires its SearchView; it returns early, leaving the item
     * inflated but unconfigured, when the menu item, the "search" system service or the action
     * view is missing. The searchable info is looked up for this activity's own component, so the
     * search system targets this activity with its ACTION_SEARCH intents.
     */
    private void configureSearchMenu(final Menu menu) {
        final Context appContext = Controller.getAppContext();
        this.getMenuInflater().inflate(MenuRes.search_menu, menu);
        final SearchManager searchManager = (SearchManager) appContext.getSystemService("search");
        final MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        if (searchItem == null || searchManager == null) {
            return;
        }
        this.searchView = (SearchView) searchItem.getActionView();
        if (this.searchView == null) {
            return;
        }
        final TextView inputSearch = (TextView) this.searchView.findViewById(ResourceIds.search_input);
        if (inputSearch != null) {
            // Text and hint colors come from theme keys; the inner input field is optional, and
            // only its colors are skipped when it is absent.
            inputSearch.setTextColor(ThemeResources.getColor(this, "search_textColor", true).intValue());
            inputSearch.setHintTextColor(ThemeResources.getColor(this, "search_hint_textColor", true).intValue());
        }
        this.searchView.setQueryHint(SemanticStrings.getSearchPlaceholder());
        final ComponentName cn = new ComponentName(appContext, DualPanelActivity.class);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        // Opening the search posts SearchListener(true, false) and closing posts
        // SearchListener(false, true), so bus subscribers learn both transitions.
        this.searchView.setOnSearchClickListener(this::onSearchClicked);
        this.searchView.setOnCloseListener(DualPanelActivity::onSearchClosed);
    }

    /**
     * Called from onStart so the search view is iconified whenever the activity becomes visible;
     * does nothing before the options menu has been built.
     */
    private void collapseSearchView() {
        if (this.searchView != null) {
            this.searchView.setIconified(true);
            this.searchView.setIconified(true);
        }
    }

    /**
     * Sends one event to every non-null component in registration order. The mapping is fixed
     * here: pause calls onPause, resume calls onRestart, save calls onRestore(null), create calls
     * onCreate(null), start calls onStart, stop calls onBack and destroy calls onStop.
     */
    private void dispatchLifecycle(final LifecycleHooks.LifecycleEvent event) {
        for (final LifecycleHooks component : this.lifecycleComponents) {
            if (component != null) {
                switch (event) {
                    case pause: {
                        component.onPause();

                        break;
                    }
                    case resume: {
                        component.onRestart();

                        break;
                    }
                    case save: {
                        component.onRestore(null);

                        break;
                    }
                    case create: {
                        component.onCreate(null);

                        break;
                    }
                    case start: {
                        component.onStart();

                        break;
                    }
                    case stop: {
                        component.onBack();

                        break;
                    }
                    case destroy: {
                        component.onStop();

                        break;
                    }
                }
            }
        }
    }

    private View findMainView() {
        return this.findViewById(ResourceIds.main_view);
    }

    /**
     * Maps the intent action to a navigation result: MAIN reads the "navigation" extra, VIEW wraps
     * the data URI, SEARCH builds a search path. Any other action yields null, which makes
     * getResultHandler fall back to the default menu item.
     */
    private TabsAction resolveActionIntent(final Intent intent, final String action) {
        switch (action) {
            case Intent.ACTION_MAIN: {
                return this.resolveNavigationExtra(intent);
            }
            case Intent.ACTION_VIEW: {
                return this.resolveViewIntent(intent);
            }
            case Intent.ACTION_SEARCH: {
                return this.resolveSearchIntent(intent);
            }
            default: {
                return null;
            }
        }
    }

    private TabsAction resolveViewIntent(final Intent intent) {
        final Uri data = intent.getData();
        final Nav uri = new Nav(data);
        return new TabsAction(uri);
    }

    /**
     * Resolve the navigation path from the action of the launch intent
     *
     * @return The navigation item corresponding to the launch intent or null
     */
    private TabsAction resolveLaunchIntent() {
        // A null or empty action short-circuits to null without looking at the action switch at
        // all.
        final Intent intent = this.getIntent();
        final String action = intent.getAction();
        return !TextUtils.isEmpty(action)
               ? this.resolveActionIntent(intent, action)
               : null;
    }

    /**
     * Returns null when the "navigation" Uri extra is absent, so a plain MAIN launch falls through
     * to the default menu item.
     */
    private TabsAction resolveNavigationExtra(final Intent intent) {
        final Uri navigationExtra = intent.getParcelableExtra("navigation");
        if (navigationExtra == null) {
            return null;
        }
        final Nav uri = new Nav(navigationExtra);
        return new TabsAction(uri);
    }

    /**
     * Builds a "/search" path carrying the "query" extra as its search query; the query is set as
     * read, even when the extra is missing.
     */
    private TabsAction resolveSearchIntent(final Intent intent) {
        final String query = intent.getStringExtra("query");
        final Nav uri = new Nav("/search");
        uri.setSearchQuery(query);
        return new TabsAction(uri);
    }

    /**
     * Builds the controllers and registers them, which fixes the order dispatchLifecycle uses:
     * primary controller, drawer, state restorer, dialog provider, model controller, alert
     * handler, media controller, navigation controller, then any helpers ProductCore creates. The
     * drawer's menu listener is this activity, which is how onMenuChanged gets called. Runs after
     * setContentView and bindViews because the media controller is given the media_container view.
     */
    private void initComponents(final Bundle savedInstanceState) {
        this.dispatcher = new DialogProvider(this);
        this.primaryController = new DualPanelController(this, this.getSupportFragmentManager());
        this.drawerController = new DrawerController(this);
        this.drawerController.setMenuListener(this);
        this.stateRestorer = new DbDownloadController(this, savedInstanceState);
        this.viewBinder = new ModelController(this);
        this.actionBarHelper = new AlertInfoHandler(this);
        this.toolbarController = new GenericMediaController(this, this.findViewById(ResourceIds.media_container), ProductCore.getInstance());
        this.addLifecycleComponent(this.primaryController);
        this.addLifecycleComponent(this.drawerController);
        this.addLifecycleComponent(this.stateRestorer);
        this.addLifecycleComponent(this.dispatcher);
        this.addLifecycleComponent(this.viewBinder);
        this.addLifecycleComponent(this.actionBarHelper);
        this.addLifecycleComponent(this.toolbarController);
        this.addLifecycleComponent(new NavigationController(this));
        final Collection<LifecycleHooks> components = ProductCore.getInstance()
                                                              .createActivityHelpers(this);
        for (final LifecycleHooks component : components) {
            this.addLifecycleComponent(component);
        }
    }

    /**
     * Must run after setContentView. The progress bar is looked up inside progressLayout, so the
     * layout must contain it; the overlay, detail panel and debug text are null-checked where
     * used.
     */
    private void bindViews() {
        this.overlayView = this.findViewById(ResourceIds.overlay);
        this.detailPanel = this.findViewById(ResourceIds.right_panel);
        this.debugTextView = (TextView) this.findViewById(ResourceIds.debug_text);
        this.progressLayout = (LinearLayout) this.findViewById(ResourceIds.progress_layout);
        this.progressBar = (ProgressBar) this.progressLayout.findViewById(ResourceIds.progress_bar);
    }

    private void onSearchClicked(final View searchField) {
        EventBus.post(new SearchListener(true, false));
        this.searchView.requestFocus();
    }

    /**
     * Returning false lets the SearchView run its default close behaviour after the event is
     * posted.
     */
    private static boolean onSearchClosed() {
        EventBus.post(new SearchListener(false, true));
        return false;
    }

    /**
     * Hides the progress layout
     */
    private void hideProgress() {
        this.progressLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the drawer item's URI into a Nav and tags it with the item id so the path knows which
     * menu entry it came from; declared to throw so it can be used inside the Maybe map in
     * getResultHandler.
     */
    private static Nav toNavigationPath(final NavMenuItem item) throws Exception {
        final Nav uri = new Nav(item.getUri());
        uri.setMenuId(item.getId());
        return uri;
    }

    /**
     * Only called for fragments already checked to be FragmentHost; the fragment's status holder
     * becomes the navigation result handed to the primary controller.
     */
    private void navigateToFragment(final Fragment fragment) {
        final FragmentHost navFragment = (FragmentHost) fragment;
        final TabsAction result = new TabsAction(navFragment.getStatusHolder());
        this.primaryController.setResultHandler(result);
    }

    private void navigateToRawPath(final String rawPath) {
        final Nav uri = new Nav(Uri.parse(rawPath));
        final TabsAction result = new TabsAction(uri);
        this.primaryController.setResultHandler(result);
    }

    /**
     * Callback given to routeUrl in onResume. Only ROUTE events act: a FragmentHost under
     * "fragment" wins; otherwise a "rawPath" string is parsed as a URI. For example, data
     * {"rawPath": "/search"} with no fragment leads to navigateToRawPath("/search"). Both paths
     * run through AppUtil.runOnUiThread, and the null return satisfies the Kotlin Unit callback
     * type.
     */
    private Unit handleRouteEvent(final RoutingContext event) {
        if (event.getKind() == EventKind.Category.ROUTE) {
            final Fragment fragment = (Fragment) event.getData()
                                                      .getOrDefault("fragment", null);
            if (this.primaryController != null && fragment instanceof FragmentHost) {
                AppUtil.runOnUiThread(() -> this.navigateToFragment(fragment));
            }
            else {
                final String rawPath = (String) event.getData()
                                                     .get("rawPath");
                if (this.primaryController != null && rawPath != null) {
                    AppUtil.runOnUiThread(() -> this.navigateToRawPath(rawPath));
                }
            }
        }
        return null;
    }

    /**
     * Shows the progress layout with its loading text
     */
    private void showProgress() {
        // Runs as a posted task from setProgressPercent, so the view changes happen on the UI
        // thread.
        this.progressLayout.setVisibility(View.VISIBLE);
        ((TextView) this.progressLayout.findViewById(ResourceIds.progress_text)).setText(StringRes.progress_loading);
    }

    /**
     * @param percent The percent to update the progress bar with
     */
    private void setProgressValue(final int percent) {
        this.progressBar.setProgress(percent);
    }

    /**
     * The dialog is a fragment, so it is added through the support fragment manager without a tag.
     */
    private void showExitDialog() {
        new ExitConfirmDialog().show(this.getSupportFragmentManager(), null);
    }

    /**
     * Installs a custom action bar view and, when the bar already has a title, copies it into the
     * custom title view with the theme title color and default font. Returns a ProgressController
     * bound to the action bar, or null when there is no action bar.
     */
    @Override
    public TitleListener createTitleListener() {
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            final View view = this.getLayoutInflater()
                                  .inflate(LayoutRes.action_bar_custom, null, false);
            supportActionBar.setCustomView(view);
            supportActionBar.setDisplayShowCustomEnabled(true);
            final CharSequence title = supportActionBar.getTitle();
            if (!TextUtils.isEmpty(title)) {
                final View textView = supportActionBar.getCustomView()
                                         .findViewById(ResourceIds.action_bar_title);
                if (textView instanceof TextView) {
                    final TextView titleView = (TextView) textView;
                    titleView.setText(title);
                    titleView.setTextColor(ThemeResources.getColorRes(this.getApplicationContext(), ColorRes.title_color));
                    CustomFontManager.getInstance(this.getApplicationContext())
                                      .applyDefaultFont(titleView);
                }
            }
            return new ProgressController(supportActionBar);
        }
        return null;
    }

    @Override
    public boolean isDetailPanelVisible() {
        // This reports whether the right panel is visible.
        return this.detailPanel != null && this.detailPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The overlay is optional in the layout; without it the call does nothing. onResume always
     * hides it.
     */
    @Override
    public void setOverlayVisible(final boolean visible) {
        if (this.overlayView != null) {
            this.overlayView.setVisibility(ViewUtil.toVisibility(visible));
        }
    }

    /**
     * Posting through the view lets callers on any thread hide the progress; the hide runs after
     * earlier posted show or value updates.
     */
    @Override
    public void postHideProgress() {
        this.progressLayout.post(this::hideProgress);
    }

    /**
     * Looks up the fragment in the left_panel or right_panel container; returns null when that
     * container holds no fragment or is absent.
     */
    @Override
    public Fragment findPanelFragment(final PanelSide side) {
        Fragment fragment = null;
        switch (side) {
            case left: {
                fragment = this.getSupportFragmentManager()
                               .findFragmentById(ResourceIds.left_panel);

                break;
            }
            case right: {
                fragment = this.getSupportFragmentManager()
                               .findFragmentById(ResourceIds.right_panel);

                break;
            }
        }
        return fragment;
    }

    @Override
    public void setDetailPanelVisible(final boolean visible) {
        if (this.detailPanel != null) {
            this.detailPanel.setVisibility(ViewUtil.toVisibility(visible));
        }
    }

    /**
     * Values of 100 or more hide the layout; lower values show it if hidden and set the bar. For
     * example 40 posts a show (when not shown) then a bar update to 40, and a later 100 posts the
     * hide. Does nothing when the layout was never bound.
     */
    @Override
    public void setProgressPercent(final int percent) {
        if (this.progressLayout != null) {
            if (percent >= 100) {
                this.postHideProgress();
            }
            else {
                if (!this.progressLayout.isShown()) {
                    this.progressLayout.post(this::showProgress);
                }
                this.progressBar.post(() -> this.setProgressValue(percent));
            }
        }
    }

    /**
     * Called by the drawer once its menu is ready; applies the waiting navigation once and clears
     * it so later menu changes do not repeat it.
     */
    @Override
    public void onMenuChanged() {
        if (this.pendingNavigation != null && this.primaryController != null) {
            this.primaryController.setResultHandler(this.pendingNavigation);
            this.pendingNavigation = null;
        }
    }

    /** Called when a details screen with a header starts; the activity keeps its bars as they are. */
    public void onDetailsStarted() {
    }

    /**
     * Restores the primary controller from the saved bundle; skipped when the controller was never
     * created.
     */
    protected void restoreControllerState(final Bundle savedInstanceState) {
        if (this.primaryController != null) {
            this.primaryController.restoreState(savedInstanceState);
        }
    }

    /**
     * Flattens the action bar and removes its background, hides the main view, and paints the
     * status bar black when the black_status_bar resource is true.
     */
    public void resetActionBar() {
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
            actionBar.setBackgroundDrawable(null);
            final View mainView = this.findMainView();
            if (mainView != null) {
                mainView.setVisibility(View.GONE);
            }
        }
        if (this.getResources()
              .getBoolean(BoolResIds.black_status_bar)) {
            this.getWindow()
                .setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Chooses the first destination in priority order: the "navigation" Uri extra, then the launch
     * intent's action, then the drawer's default item from the navigation component's current
     * state. When there is no default item, blockingGet yields an empty Nav(""). It reads
     * getIntent, which onNewIntent does not replace.
     */
    @Override
    public TabsAction getResultHandler() {
        final Uri navigationExtra = this.getIntent()
                                        .getParcelableExtra("navigation");
        TabsAction rawPath;
        if (navigationExtra != null) {
            final Nav uri = new Nav(navigationExtra);
            rawPath = new TabsAction(uri);
        }
        else {
            rawPath = this.resolveLaunchIntent();
            if (rawPath == null) {
                final NavigationComponent navigationComponent = ProductCore.getInstance()
                                                                           .getComponent(NavigationComponent.class);
                final NavMenuProvider stateObservable = (NavMenuProvider) ((BehaviorSubject) navigationComponent.getStateObservable())
                                                                                             .getValue();
                final Nav defaultPath = stateObservable.getDefaultItem()
                                                        .map(item -> toNavigationPath(item))
                                                        .blockingGet(new Nav(""));
                rawPath = new TabsAction(defaultPath);
            }
        }
        return rawPath;
    }

    /**
     * True only when a primary controller exists and reports it consumed the back step.
     */
    public boolean canNavigateBack() {
        return this.primaryController != null && this.primaryController.handleBack();
    }

    /**
     * Depends only on whether the inflated layout has a right_panel container, unlike
     * isDetailPanelVisible, which checks visibility.
     */
    @Override
    public boolean hasRightPanel() {
        return this.findViewById(ResourceIds.right_panel) != null;
    }

    /**
     * Results go to the primary controller and then directly to the fragment in the right panel,
     * so a detail fragment receives them even when the controller does not forward them.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.primaryController != null) {
            this.primaryController.onActivityResult(requestCode, resultCode, data);
        }
        final Fragment detailFragment = this.getSupportFragmentManager()
                                            .findFragmentById(ResourceIds.right_panel);
        if (detailFragment != null) {
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is offered to the drawer first, then to the primary controller; if neither handles it,
     * the task root asks for confirmation before closing and any other activity takes the default
     * back step.
     */
    @Override
    public void onBackPressed() {
        boolean handled = this.drawerController != null && this.drawerController.onBackPressed();
        handled = handled || (this.primaryController != null && this.primaryController.onBackPressed());
        if (!handled) {
            if (this.isTaskRoot()) {
                this.showExitDialog();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerController.onConfigurationChanged(newConfig);
    }

    /**
     * Orientation is requested before the layout is set: sensor landscape on tablets, sensor
     * portrait otherwise, and only when the config locks it. The first destination is resolved
     * before initialization so it can hide the action bar or stop audio even on a relaunch.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (AppConfig.isDeviceOrientationLocked()) {
            if (AppUtil.isTablet()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        final ThemeManager themeManager = new ThemeManager(this);
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dual_panel_activity);
        final boolean appInitialized = Loader.appInitialized;
        final TabsAction resultHandler = this.getResultHandler();
        Nav model = null;
        if (resultHandler != null) {
            model = resultHandler.getNav();
            if (model != null) {
                final boolean hideActionbar = model.isHideActionbar();
                final ActionBar actionBar = this.getSupportActionBar();
                if (actionBar != null && hideActionbar) {
                    actionBar.hide();
                    final View mainView = this.findMainView();
                    mainView.setVisibility(View.GONE);
                }
                if (model.isAudioCancel()) {
                    ProductCore.getInstance().getFeature(AudioFeature.class).stopPlayback();
                }
            }
        }
        // When the app is not initialized, the main activity is started as a new, cleared task
        // carrying the resolved destination, and this activity finishes. A "/debug" path replaces
        // that intent with one for Debug_Activity, which carries neither the flags nor the
        // navigation extra.
        if (!appInitialized) {
            Intent intent = new Intent(this.getApplicationContext(), Loader.getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (model != null) {
                if ("/debug".equals(model.getPath())) {
                    intent = new Intent(this.getApplicationContext(), Debug_Activity.class);
                }
                else {
                    intent.putExtra("navigation", model.toUri());
                }
            }
            this.startActivity(intent);
            this.finish();
        }
        else {
            // Views are bound before the components because the media controller needs
            // media_container; controller state is restored after all are built.
            this.bindViews();
            this.initComponents(savedInstanceState);
            this.restoreControllerState(savedInstanceState);
            themeManager.applyThemers();
        }
    }

    /**
     * Always returns true, so the menu is shown even when search is disabled and nothing is added
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (AppConfig.isSearchEnabled()) {
            this.configureSearchMenu(menu);
        }
        return true;
    }

    /**
     * Delivers destroy to the components, then drops every controller reference and empties the
     * list; the null checks in other callbacks depend on this.
     */
    @Override
    protected void onDestroy() {
        this.dispatchLifecycle(LifecycleHooks.LifecycleEvent.destroy);
        this.primaryController = null;
        this.drawerController = null;
        this.stateRestorer = null;
        this.viewBinder = null;
        this.actionBarHelper = null;
        this.dispatcher = null;
        this.toolbarController = null;
        this.lifecycleComponents.clear();
        super.onDestroy();
    }

    /**
     * This and the other gesture callbacks only log the event; those returning a value return
     * true.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onDoubleTap: " + e.toString());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onDoubleTapEvent: " + e.toString());
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onDown: " + e.toString());
        return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        AppLog.verbose("DualPanelActivity", "onFling: " + e1.toString() + e2.toString());
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onLongPress: " + e.toString());
    }

    /**
     * getIntent keeps the original intent; the new one is only kept for the next onResume.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.pendingIntent = intent;
    }

    /**
     * The search item opens the system search and resets its icon; other items go to the drawer
     * first and then to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == ResourceIds.action_search) {
            this.getActivity()
                .onSearchRequested();
            item.setIcon(DrawableRes.search_icon);
            return true;
        }
        if (this.drawerController.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The override flag is cleared before components receive pause, mirroring onResume, which sets
     * it before dispatching.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppUtil.setOverrideFlag(false);
        this.dispatchLifecycle(LifecycleHooks.LifecycleEvent.pause);
    }

    /**
     * Refreshes the drawer after onCreate completes; skipped when onCreate finished early without
     * building controllers.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (this.drawerController != null) {
            this.drawerController.refresh();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean hideOptionItems = false;
        if (this.drawerController != null) {
            // When the drawer reports true, the options menu is emptied and hidden.
            hideOptionItems = this.drawerController.isDrawerOpen(Gravity.START);
            if (hideOptionItems) {
                menu.clear();
            }
        }
        // Returns false while the drawer is open, so the emptied menu is not shown.
        return super.onPrepareOptionsMenu(menu) && !hideOptionItems;
    }

    /**
     * Event-bus subscriber, active only between onStart and onStop. The result waits in
     * pendingNavigation while the drawer rebuilds its menu; onMenuChanged then applies it. If the
     * activity is finishing or has no drawer, the result simply stays pending.
     */
    @Subscribe
    public void onReplaceFragment(final TabsAction result) {
        this.pendingNavigation = result;
        if (this.drawerController != null && !this.isFinishing()) {
            this.drawerController.onPrepareMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resumes the primary controller and drawer directly; onResume then also delivers resume,
     * which calls their onRestart hook.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.primaryController != null) {
            this.primaryController.onResume();
        }
        if (this.drawerController != null) {
            this.drawerController.onResume();
        }
    }

    /**
     * The title saved in onSaveInstanceState goes back through the overridden setTitle, so it is
     * restyled and the content description is refreshed.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.setTitle(savedInstanceState.getCharSequence("title"));
    }

    /**
     * Sets the override flag, hides the overlay and delivers resume before handling the stored
     * intent. Its extras become a Nav that is routed by URL; the activity is passed as a
     * WeakReference under "currentActivity" so the router's params do not keep it from being
     * collected. The result comes back through handleRouteEvent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setOverrideFlag(true);
        this.setOverlayVisible(false);
        this.dispatchLifecycle(LifecycleHooks.LifecycleEvent.resume);
        if (this.pendingIntent != null) {
            final Bundle extras = this.pendingIntent.getExtras();
            this.pendingIntent = null;
            if (extras != null) {
                final Nav navigation = NavigationBundle.getNavigation(extras);
                if (navigation != null) {
                    final Map<String, Object> params = new HashMap<>();
                    params.put("currentActivity", new WeakReference<>(this));
                    ProductCore.getInstance().getComponent(RouterComponent.class).routeUrl(navigation.urlString(true), params, this::handleRouteEvent);
                }
            }
        }
    }

    /**
     * The primary controller receives the outgoing bundle before the title is stored under
     * "title", the key onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (this.primaryController != null) {
            this.primaryController.onRestore(outState);
        }
        outState.putCharSequence("title", this.getTitle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        AppLog.verbose("DualPanelActivity", "onScroll: " + e1.toString() + e2.toString());
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onShowPress: " + e.toString());
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onSingleTapConfirmed: " + e.toString());
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        AppLog.verbose("DualPanelActivity", "onSingleTapUp: " + e.toString());
        return true;
    }

    /**
     * Collapses search, joins the event bus so onReplaceFragment can fire, then delivers start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.collapseSearchView();
        EventBus.register(this);
        this.dispatchLifecycle(LifecycleHooks.LifecycleEvent.start);
    }

    /**
     * Leaves the event bus before delivering stop, so no navigation event arrives while components
     * stop.
     */
    @Override
    protected void onStop() {
        EventBus.unregister(this);
        this.dispatchLifecycle(LifecycleHooks.LifecycleEvent.stop);
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Non-empty titles are uppercased when the title_uppercase integer resource is 1, styled with
     * the font from title_font and colored over their full length; empty titles pass through
     * unchanged. The content description is updated in both cases.
     */
    @Override
    public void setTitle(final CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            String titleText = title.toString();
            if (this.getResources()
                      .getInteger(IntResIds.title_uppercase) == 1) {
                titleText = titleText.toUpperCase();
            }
            final int font = this.getResources()
                                 .getInteger(IntResIds.title_font);
            final SpannableStringBuilder spannableString = CustomFontManager.getInstance(this.getApplicationContext())
                                                                               .styleText(titleText, font);
            final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeResources.getColorRes(this.getApplicationContext(), ColorRes.title_color));
            // The span end is the length of the displayed title, which uppercasing may change in
            // some locales.
            spannableString.setSpan(foregroundColorSpan, 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            super.setTitle(spannableString);
        }
        else {
            super.setTitle(title);
        }
        this.updateContentDescription();
    }

    /**
     * Formats the title_content_description string with the current title onto main_view, which
     * must exist in the layout.
     */
    protected void updateContentDescription() {
        final Activity activity = this.getActivity();
        if (activity != null) {
            final View mainView = activity.findViewById(ResourceIds.main_view);
            mainView.setContentDescription(activity.getString(StringRes.title_content_description, this.getTitle()));
        }
    }

    /**
     * The option is passed to the action bar as a logo resource id.
     */
    public void setActionBarOption(final int option) {
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(option);
        }
    }

    /**
     * In debug mode the text view is shown and set to the status and the model's text; if either
     * is null, the previous text stays. Outside debug mode the view is hidden.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showStatus(final Nav model, final String status) {
        if (this.debugTextView != null) {
            if (DebugSettings.getInstance()
                    .getDebugMode()) {
                this.debugTextView.setVisibility(View.VISIBLE);
                if (model != null && status != null) {
                    this.debugTextView.setText(status + "\n" + model.toString());
                }
            }
            else {
                this.debugTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Public and static so the fragment manager can recreate it; the positive button finishes the
     * host activity and the negative one only dismisses.
     */
    public static class ExitConfirmDialog extends DialogFragment {

        private void finishHostActivity(final DialogInterface dialog, final int which) {
            this.requireActivity()
                .finish();
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(this.getActivity()).setMessage(SemanticStrings.getCloseAppMessage())
                               .setPositiveButton(SemanticStrings.getCloseAppPositive(), (dialog, which) -> finishHostActivity(dialog, which))
                               .setNegativeButton(SemanticStrings.getCloseAppNegative(), null)
                               .create();
        }
    }

}
