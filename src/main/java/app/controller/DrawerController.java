/*
 * Runs the navigation drawer of a dual-panel activity. It wires a DrawerLayout to the action bar
 * through an ActionBarDrawerToggle, fills the menu container with a navigation menu view driven by
 * a presenter, and restyles the action bar as the start drawer opens and closes. Drawer open,
 * close and toggle requests arrive over the event bus as DrawerRequest objects, and only
 * start-side requests are acted on here. The host drives it through MenuHost lifecycle calls: it
 * registers on the bus at construction and in onRestart, unregisters in onPause, reattaches
 * presenter and listener in onResume and drops them in onBack.
 */
package app.controller;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.clusterapi.EventDTO;
import app.config.AppConfig;
import app.config.MapDefaults;
import app.events.Nav;
import app.multievent.MultiEventComponent;
import app.navigation.NavigationComponent;
import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.ui.details.MenuHost;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;

import app.bus.EventBus;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import drawer.DrawerRequest;

import io.Subscribe;

import navmenu.NavMenuPresenter;
import navmenu.NavMenuView;

public class DrawerController implements MenuHost {

    private final DualPanelActivity activity;

    private final DrawerLayout drawerLayout;

    private final ViewGroup contentContainer;

    private final NavMenuPresenter contentPresenter;

    private final NavMenuView sidebarPresenter;

    /**
     * Assigned in setupDrawerToggle, which also adds it as a drawer listener; onResume adds it
     * again and onBack removes it.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set by the host through setMenuListener; onPrepareMenu and onDrawerClosed call it without a
     * null check, so it must be set before either of them runs.
     */
    private MenuListener drawerListener;

    /**
     * Order matters here: the presenter is attached to its view before initSidebar binds it, and
     * the layout-ready check is posted so that it runs on a later pass of the UI loop than this
     * constructor.
     */
    public DrawerController(final DualPanelActivity model) {
        this.activity = model;

        drawerLayout = (DrawerLayout) activity.findViewById(ResourceIds.drawer_layout);

        final ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
        drawerLayout.addDrawerListener(drawerToggle);

        contentContainer = (ViewGroup) activity.findViewById(ResourceIds.menu_container);
        Nav navigationHandler = activity.getResultHandler().getNav();

        NavigationComponent component = ProductCore.getInstance().getComponent(NavigationComponent.class);
        sidebarPresenter = new NavMenuView(component, model, contentContainer);
        contentPresenter = new NavMenuPresenter(component, navigationHandler);
        contentPresenter.attachView(sidebarPresenter);

        // This instance never acts on this request itself: it is posted before the registration
        // below, and onDrawerOpenRequest drops end-gravity requests in any case.
        requestEndDrawerClose();

        EventBus.register(this);

        setupDrawerToggle();
        initSidebar();
        applyContentBackground();
        addActionBarView(supportActionBar);
        drawerLayout.post(() -> onLayoutReady());
        this.showPromoBadge();
    }

    /**
     * Applies the drawer-open look to the action bar: a themed background if the theme defines
     * one, the themed open logo or else the default logo, and the custom view in place of the
     * title. When the start drawer is open, an end drawer that is also open is closed first so the
     * two sides are not left open together.
     */
    private void onDrawerOpened() {
        int drawerGravity = Gravity.START;
        if (isDrawerOpen(Gravity.START)) {
            drawerGravity = Gravity.END;
        }
        if (isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            Drawable bgDrawable = ThemeResources.DrawableBuilder.forKey("actionbar_open_bg").build();
            if (bgDrawable != null) {
                actionBar.setBackgroundDrawable(bgDrawable);
            }

            Drawable logo = ThemeResources.getDrawable("actionbar_open_logo", true);
            if (logo == null) {
                logo = ContextCompat.getDrawable(activity, DrawableRes.action_bar_logo);
            }
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // If the custom view lacks the logo view it is inflated again and looked up once more,
            // so the logo drawable lands on the fresh view.
            View customView = actionBar.getCustomView();
            ImageView logoImageView = (ImageView) customView.findViewById(ResourceIds.action_bar_logo);
            if (logoImageView == null) {
                this.addActionBarView(actionBar);
                customView = actionBar.getCustomView();
                logoImageView = (ImageView) customView.findViewById(ResourceIds.action_bar_logo);
            }
            logoImageView.setImageDrawable(logo);
        }
        // Rebuilds the options menu so it can reflect the open drawer.
        activity.invalidateOptionsMenu();
    }

    /**
     * Called at construction and again from onResume, so the guide footer and the presenter
     * binding are refreshed each time the screen comes back.
     */
    private void initSidebar() {
        // The value from getColorRes ends up in setTextColor, so it is a resolved color value
        // rather than a resource id.
        bindFooterView(ThemeResources.getColorRes(activity, ColorRes.menu_text));
        contentPresenter.bind();
    }

    /**
     * The layout is inflated with a null parent, so the params given here set its size: full width
     * and height, aligned to the start.
     */
    private void addActionBarView(final ActionBar supportActionBar) {
        if (supportActionBar != null) {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
            View customNavigation = LayoutInflater.from(activity).inflate(LayoutRes.action_bar_custom, null);
            supportActionBar.setCustomView(customNavigation, lp);
        }
    }

    private void applyContentBackground() {
        Drawable backgroundDrawable = ThemeResources.DrawableBuilder.create(Controller.getAppContext()).withResource(ColorRes.menu_background).build();
        ResourceHelper.setBackground(contentContainer, backgroundDrawable);
    }

    /**
     * Called at construction and whenever the toggle consumes an options item, so opening the
     * start drawer from the action bar also asks for the end drawer to close.
     */
    private void requestEndDrawerClose() {
        EventBus.post(new DrawerRequest(Gravity.END, DrawerRequest.Action.close));
    }

    private void showPromoBadge() {
        // The badge is shown only when the side-menu ad is configured and the layout contains the
        // badge view; otherwise it keeps its layout visibility.
        if (AppConfig.hasSideMenuAd()) {
            ImageView promotionBadgeImageView = (ImageView) activity.findViewById(ResourceIds.promo_badge);
            if (promotionBadgeImageView != null) {
                promotionBadgeImageView.setImageResource(DrawableRes.promo_badge);
                promotionBadgeImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private ActionBar getActionBar() {
        return activity.getSupportActionBar();
    }

    /**
     * Maps the request to open or close: open always opens, toggle closes the drawer at that
     * gravity when it is open and opens it otherwise, and every other action closes. For example,
     * a toggle at START with the drawer open closes it, then the lock mode is applied on a later
     * UI pass.
     */
    private void handleDrawerRequest(DrawerRequest request) {
        boolean shouldClose;
        switch (request.action) {
            case open:
                shouldClose = false;
                break;
            case toggle:
                shouldClose = drawerLayout.isDrawerOpen(request.gravity);
                break;
            default:
                shouldClose = true;
                break;
        }
        if (shouldClose) {
            drawerLayout.closeDrawer(request.gravity);
        } else {
            drawerLayout.openDrawer(request.gravity);
        }
        // Deferred with post so the lock mode is set after the open or close call above; a locked
        // request uses LOCK_MODE_LOCKED_CLOSED, which keeps that drawer shut.
        drawerLayout.post(() -> applyDrawerLockMode(request));
    }

    /**
     * The subclass lets the toggle do its own open and close handling first, then forwards to this
     * controller's action bar updates.
     */
    private void setupDrawerToggle() {
        final DrawerController self = this;
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, StringRes.drawer_open, StringRes.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                self.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                self.onDrawerClosed();
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // The keyboard is hidden only when the toggle consumed the item, that is, when the
                // home button opened or closed the drawer.
                boolean clickHandled = super.onOptionsItemSelected(item);
                if (clickHandled) {
                    AppUtil.hideKeyboardFromView(activity, contentContainer);
                }
                return clickHandled;
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Everything here runs only while the multi-event program source reports isLoading();
     * otherwise the guide view is left as the layout defines it.
     */
    private void bindFooterView(final int colorRes) {
        View formBgView = activity.findViewById(ResourceIds.event_guide);
        if (ProductCore.getInstance().getComponent(MultiEventComponent.class).createProgramSource().isLoading()) {
            formBgView.setVisibility(View.VISIBLE);
            formBgView.setOnClickListener(v -> onGuideClicked(v));
            Drawable guideIcon = ThemeResources.getDrawableById(activity, DrawableRes.event_guide_icon);

            ImageView guideImageView = (ImageView) formBgView.findViewById(ResourceIds.event_guide_icon);
            guideImageView.setImageDrawable(guideIcon);
            guideImageView.setContentDescription(activity.getString(StringRes.event_guide));

            TextView guideNameTextView = (TextView) formBgView.findViewById(ResourceIds.event_guide_title);
            // The same title view is looked up again further down to receive its text, so it ends
            // up with both this color and the map title.
            guideNameTextView.setTextColor(colorRes);

            Drawable drawable = ThemeResources.DrawableBuilder.create(activity).withResource(ColorRes.event_guide_background).build();
            ResourceHelper.setBackground(formBgView.findViewById(ResourceIds.event_guide_background), drawable);

            Drawable defaultPidIconDrawable = ThemeResources.DrawableBuilder.create(activity).withResource(DrawableRes.default_pid_icon).build();
            ImageView pidIconImageView = (ImageView) formBgView.findViewById(ResourceIds.event_guide_pid_icon);

            EventDTO mainEvent = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getMainEvent();
            // The thumbnail is loaded, with the default icon as placeholder, only when a main
            // event exists and the config shows the icon; otherwise the icon view is removed from
            // layout.
            if (mainEvent != null && AppConfig.isSideMenuPidIconShown()) {
                ImageLoader.ImageRequest.into(pidIconImageView, mainEvent.getThumbImage()).placeholder(defaultPidIconDrawable).show();
            } else {
                pidIconImageView.setVisibility(View.GONE);
            }

            TextView formTitleTextView = (TextView) formBgView.findViewById(ResourceIds.event_guide_title);
            formTitleTextView.setText(MapDefaults.getTitle());

            // This background goes on the whole guide view, whereas the earlier one went on its
            // inner background view.
            Drawable mapsBgDrawable = ThemeResources.DrawableBuilder.create(activity).addKey("menudrawer_pid_bg").withResource(ColorRes.menu_pid_background).build();
            ResourceHelper.setBackground(formBgView, mapsBgDrawable);
        }
    }

    private void applyDrawerLockMode(final DrawerRequest sender) {
        if (sender.locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, sender.gravity);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, sender.gravity);
        }
    }

    /**
     * Static because it needs no controller state: it only posts a navigation to the event guide
     * path.
     */
    private static void onGuideClicked(View v) {
        ReplaceInfoUtil.post(new Nav("/event_guide"));
    }

    /**
     * If the start drawer is open it is closed, and the listener is then told through
     * onDrawerClosed; otherwise the listener is told at once.
     */
    @Override
    public void onPrepareMenu() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerListener.onMenuChanged();
        }
    }

    /**
     * Reports whether the drawer at the given gravity is open.
     */
    @Override
    public boolean isDrawerOpen(final int gravity) {
        return drawerLayout.isDrawerOpen(gravity);
    }

    /**
     * Reverses onBack: re-adds the toggle as drawer listener, reattaches the presenter to the menu
     * view and rebinds the sidebar.
     */
    @Override
    public void onResume() {
        drawerLayout.addDrawerListener(drawerToggle);
        contentPresenter.attachView(sidebarPresenter);
        initSidebar();
    }

    @Override
    public void setMenuListener(MenuHost.MenuListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Releases the menu view; onResume reattaches the same view to the presenter without creating
     * a new one.
     */
    @Override
    public void onStop() {
        sidebarPresenter.release();
    }

    /**
     * isDrawerVisible is true while a drawer is even partly slid out, so a drawer in mid-animation
     * is closed too. Start is tried before end, and false means neither was visible, so the caller
     * handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerVisible(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onRestart() {
        EventBus.register(this);
    }

    /**
     * Closes the start drawer and drops the presenter view and toggle listener; onResume restores
     * both.
     */
    @Override
    public void onBack() {
        drawerLayout.closeDrawer(Gravity.START);
        contentPresenter.detachView();
        drawerLayout.removeDrawerListener(drawerToggle);
    }

    /**
     * Unregisters from the bus; onRestart registers again, so drawer requests posted in between
     * are not handled by this instance.
     */
    @Override
    public void onPause() {
        EventBus.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * End and right gravities are ignored, so only start-side or left requests open, close or
     * toggle a drawer here.
     */
    @Subscribe
    public void onDrawerOpenRequest(DrawerRequest event) {
        if (event.gravity == Gravity.END || event.gravity == Gravity.RIGHT) {
            return;
        }
        handleDrawerRequest(event);
    }

    @Override
    public void refresh() {
        // Brings the toggle indicator in line with the current drawer state.
        drawerToggle.syncState();
    }

    /**
     * Undoes onDrawerOpened: the default background and logo come back, the title is shown, the
     * custom view is hidden, and then the menu listener is notified.
     */
    private void onDrawerClosed() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        Drawable bgDrawable = ThemeResources.DrawableBuilder.create(activity.getApplicationContext()).withResource(DrawableRes.action_bar_background).build();
        actionBar.setBackgroundDrawable(bgDrawable);
        activity.setActionBarOption(DrawableRes.action_bar_logo);
        activity.invalidateOptionsMenu();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        drawerListener.onMenuChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle takes the item, the end drawer is also asked to close and the item
        // counts as handled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            requestEndDrawerClose();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after construction through post; if the start drawer is already open by then, the
     * open-drawer action bar state is applied.
     */
    private void onLayoutReady() {
        if (isDrawerOpen(Gravity.START)) {
            onDrawerOpened();
        }
    }
}
