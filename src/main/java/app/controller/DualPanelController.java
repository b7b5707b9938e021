/*
 * Routes navigation requests into a master/slave fragment layout and decides how back presses are
 * consumed. On a fresh start, the current path or the navigation menu's default item is sent to
 * the router, and its result is shown in the master container on the UI thread. Later requests
 * come through setResultHandler: activity paths are started directly, master and independent paths
 * open a new DualPanelActivity, and slave paths fill the slave container when the layout is in
 * dual mode. The panel mode is fixed in the constructor, and both routing and back handling read
 * it through handleBack.
 */
package app.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.events.Nav;
import app.navigation.NavigationComponent;
import app.res2.ResourceIds;
import app.router.RouterComponent;
import app.sync.BackgroundExecutor;
import app.ui.details.ActivityHost;
import app.ui.details.FragmentHost;
import app.ui.details.MainHost;
import app.util.AppLog;
import app.util.AppUtil;

import app.bus.EventBus;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;

import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import navigation2.NavMenuItem;
import navigation2.NavMenuProvider;

import app.model.types.FragmentMode;
import wq.PanelSide;

import action3.ActionRegistry;
import data.RoutingContext;
import app.routing.EventKind;

import actions.TabsAction;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DualPanelController implements ActivityHost {

    private FragmentManager fragmentManager;

    /**
     * Set only by updateMode in the constructor: dual only when the host has a right panel and the
     * device is a tablet in portrait.
     */
    private PanelMode mode = PanelMode.single;

    private MainHost host;

    /**
     * Runs on a background thread through postTitleUpdate, and only the resulting title is handed
     * to the UI thread. A fragment that is not a FragmentHost gets an empty title.
     */
    private void updateTitle(final Fragment fragment) {
        CharSequence text = "";
        if (fragment instanceof FragmentHost) {
            text = ((FragmentHost) fragment).getTitle();
        }
        final CharSequence textHolder = text;
        AppUtil.runOnUiThread(() -> setTitleText(textHolder));
    }

    private void setFragmentMode(
            Fragment fragment, FragmentMode mode) {
        if (fragment instanceof FragmentHost) {
            ((FragmentHost) fragment).applyOptions(mode);
        }
    }

    /**
     * The intent carries the navigation URI and menu id for the new activity to read. For example,
     * a request with menu id 5 from a host whose own navigation has menu id 0 gets NEW_TASK and
     * CLEAR_TASK.
     */
    private void openActivity(TabsAction resultHandler) {
        host.setOverlayVisible(true);
        Activity activity = host.getActivity();
        Nav navigationHandler = resultHandler.getNav();
        if (navigationHandler == null) {
            return;
        }
        boolean hasMenuItem = navigationHandler.getMenuId() > 0;
        final Intent intent = new Intent(activity, DualPanelActivity.class);
        intent.putExtra("navigation", navigationHandler.toUri());
        intent.putExtra("menu_item_serial", navigationHandler.getMenuId());
        TabsAction parentResultHandler = host.getResultHandler();
        Nav parentNavigationHandler = (parentResultHandler != null) ? parentResultHandler.getNav() : null;
        // A menu item opened from outside a menu screen starts a fresh task.
        boolean keepCurrentTask = !hasMenuItem || parentNavigationHandler != null && parentNavigationHandler.getMenuId() > 0;
        if (!keepCurrentTask) {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // addFlags keeps any task flags set above; a request that is not a new task leaves no
        // history entry once the user moves on.
        if (!resultHandler.isNewTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        activity.startActivity(intent);
        // Once another activity is started, this controller stops receiving bus events until
        // onRestart or onActivityResult registers it again.
        unregisterEvents();
    }

    /**
     * Does nothing once the manager has saved state, so no commit follows onSaveInstanceState.
     * Otherwise the fragment is tagged as master in its arguments, swapped into the master
     * container without a back stack entry, and its title is set asynchronously.
     */
    private void showMasterFragment(final Nav arguments, final Fragment fragment) {
        if (fragmentManager.isStateSaved()) {
            return;
        }
        setSideArgument(fragment, "master");
        replaceFragment(fragment, ResourceIds.master_container, false);
        postTitleUpdate(fragment);
        if (host != null) {
            host.showStatus(arguments, fragment.getClass().getSimpleName());
        }
    }

    /**
     * An activity path is started directly as a new task from the application context, if its
     * class loads. Otherwise the handler's mode picks a new DualPanelActivity for MASTER and
     * INDEPENDENT or the slave pane for SLAVE. Requests are dropped when the manager has saved
     * state or there is no navigation.
     */
    private void handleOpenRequest(final TabsAction handler) {
        if (fragmentManager.isStateSaved()) {
            return;
        }
        Context context = Controller.getAppContext();
        Nav navigationHandler = handler.getNav();
        if (navigationHandler == null) {
            return;
        }
        AppLog.info("DualPanelControllerImpl", "Opening path " + navigationHandler.toString());
        if (navigationHandler.isActivity()) {
            Class<?> javaClass = AppUtil.loadClass(navigationHandler.getFragmentClass());
            if (javaClass != null) {
                final Intent intent = new Intent(context, javaClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            switch (handler.getMode()) {
                case MASTER:
                case INDEPENDENT:
                    this.openActivity(handler);
                    break;
                case SLAVE:
                    this.openSlavePath(handler);
                    break;
            }
        }
    }

    private void updateMode() {
        if (host.hasRightPanel() && AppUtil.isTabletPortrait()) {
            mode = PanelMode.dual;
        } else {
            mode = PanelMode.single;
        }
    }

    /**
     * Adds the side key to any existing arguments rather than replacing them; callers do this
     * before the fragment is committed.
     */
    private void setSideArgument(final Fragment fragment, String sideArgument) {
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("side", sideArgument);
        fragment.setArguments(extras);
    }

    private void unregisterEvents() {
        EventBus.unregister(this);
    }

    private void postTitleUpdate(final Fragment fragment) {
        BackgroundExecutor.getInstance().execute(() -> updateTitle(fragment));
    }

    /**
     * When state is already saved, commitAllowingStateLoss is used because commit would throw at
     * that point.
     */
    private void replaceFragment(Fragment targetFragment, int id, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, targetFragment, "");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        if (fragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * The left pane gets the last chance at back; a fragment that is not a FragmentHost leaves it
     * unhandled.
     */
    private boolean handleLeftBack() {
        Fragment fragment = host.findPanelFragment(PanelSide.left);
        if (fragment instanceof FragmentHost) {
            return ((FragmentHost) fragment).handleBackPress();
        }
        return false;
    }

    /**
     * In dual mode, when the right pane doesn't handle back, the detail panel is visible and there is no
     * back stack, back is used up and the master returns to INDEPENDENT.
     */
    private boolean handleRightBack() {
        Fragment fragment = host.findPanelFragment(PanelSide.right);
        boolean result = false;
        if (fragment instanceof FragmentHost) {
            result = ((FragmentHost) fragment).handleBackPress();
            if (!result && host.isDetailPanelVisible() && fragmentManager.getBackStackEntryCount() == 0) {
                host.setDetailPanelVisible(false);
                result = true;
                setFragmentMode(fragmentManager.findFragmentById(ResourceIds.master_container), FragmentMode.INDEPENDENT);
            }
        }
        return result;
    }

    @SuppressLint("CheckResult")
    private void subscribePath() {
        currentPathObservable().subscribeOn(Schedulers.computation()).subscribe(path -> requestPath(path));
    }

    /**
     * With no result handler, the first navigation state is taken and its default menu item
     * becomes a path; if there is no default item, the Single falls back to an empty path. With a
     * handler, that handler is used as it is.
     */
    private Single<TabsAction> currentPathObservable() {
        TabsAction resultHandler = host.getResultHandler();
        if (resultHandler == null) {
            return ProductCore.getInstance().getComponent(NavigationComponent.class).getStateObservable().firstOrError()
                    .flatMapMaybe(NavMenuProvider::getDefaultItem).map(item -> toPath(item))
                    .toSingle(new TabsAction(new Nav("")));
        } else {
            return Single.just(resultHandler);
        }
    }

    /**
     * Opens a new activity instead when the right pane already holds a slave fragment or the
     * layout is in single mode. Otherwise the slave is shown next to the master. On first opening,
     * the new slave and the current master are switched to SLAVE and MASTER modes, and
     * handleRightBack later returns the master to INDEPENDENT.
     */
    private void openSlavePath(final TabsAction handler) {
        final Fragment fragment = host.findPanelFragment(PanelSide.right);
        boolean isCurrentSlaveFragment = fragment instanceof FragmentHost &&
                ((FragmentHost) fragment).getOptions() == FragmentMode.SLAVE;
        if (isCurrentSlaveFragment || !handleBack()) {
            openActivity(handler);
        } else {
            Fragment slaveFragment = handler.getFragment();
            // A handler without a fragment leaves both panes unchanged.
            if (slaveFragment == null) {
                return;
            }
            this.setSideArgument(slaveFragment, "slave");
            boolean isOpen = host.isDetailPanelVisible();
            // The slave goes on the back stack only while the detail panel is visible and the request asks
            // for it.
            this.replaceFragment(slaveFragment, ResourceIds.slave_container,
                    isOpen && handler.isAddToBackStack());
            host.setDetailPanelVisible(true);
            host.showStatus(handler.getNav(), slaveFragment.getClass().getSimpleName());
            if (!isOpen) {
                setFragmentMode(slaveFragment, FragmentMode.SLAVE);
                setFragmentMode(fragmentManager.findFragmentById(ResourceIds.master_container), FragmentMode.MASTER);
            }
        }
    }

    private void showMaster(final Nav arguments, final Fragment fragment) {
        showMasterFragment(arguments, fragment);
    }

    /**
     * ROUTE results carry the fragment and raw path in their params, while any other kind falls
     * back to the handler's own fragment and navigation. A missing raw path becomes an empty Nav,
     * and nothing is shown without a fragment. Returns null to satisfy the Kotlin Unit callback.
     */
    private Unit onPathResult(TabsAction resultHandler, RoutingContext event) {
        Fragment fragment; Nav navigationAction;
        if (event.getKind() == EventKind.Category.ROUTE) {
            fragment = (Fragment) event.getParams().get("fragment");
            Object path = event.getParams().get("rawPath");
            navigationAction = path != null ? new Nav(Uri.parse(path.toString())) : new Nav("");
        } else {
            fragment = resultHandler.getFragment();
            navigationAction = resultHandler.getNav();
        }
        if (fragment != null) {
            final Nav navHolder = navigationAction;
            final Fragment fragmentHolder = fragment;
            AppUtil.runOnUiThread(() -> showMaster(navHolder, fragmentHolder));
        }
        return null;
    }

    /**
     * A weak reference is passed so the router's arguments do not keep the activity from being
     * garbage collected.
     */
    private void requestPath(final TabsAction handler) throws Exception {
        Nav navigationHandler = handler.getNav() != null ? handler.getNav() : new Nav("");
        Map<String, Object> args = new HashMap<>();
        args.put("currentActivity", new WeakReference<>(host.getFragmentActivity()));
        ProductCore.getInstance().getComponent(RouterComponent.class).routeUrl(
                navigationHandler.urlString(true), args, result -> onPathResult(handler, result));
    }

    private static TabsAction toPath(final NavMenuItem item) throws Exception {
        return new TabsAction(new Nav(item.getUri()));
    }

    private void setTitleText(final CharSequence textHolder) {
        host.setTitle(textHolder);
    }

    @Override
    public void setResultHandler(final TabsAction handler) {
        handleOpenRequest(handler);
    }

    /**
     * Means dual mode here: routing and back handling use it to choose between two-pane and
     * single-pane behaviour.
     */
    @Override
    public boolean handleBack() {
        return mode.equals(PanelMode.dual);
    }

    /**
     * In dual mode the right pane handles back; in single mode a back stack entry is popped if
     * there is one. If neither consumes it, the left pane is asked. For example, single mode with
     * an empty back stack goes straight to the left fragment's handleBackPress.
     */
    @Override
    public boolean onBackPressed() {
        boolean returnValue = false;

        if (handleBack()) {
            returnValue = handleRightBack();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            returnValue = true;
        }
        if (!returnValue) {
            returnValue = handleLeftBack();
        }
        return returnValue;
    }

    @Override
    public void onRestart() {
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        unregisterEvents();
    }

    /**
     * Re-registers on the bus after an activity result, as onRestart does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventBus.register(this);
    }

    /**
     * With saved state the fragments come back through the manager, so only the detail panel needs
     * showing again. In dual mode a non-empty back stack can only hold slave replacements, the
     * only transactions here that use it. Without saved state, the initial path is routed.
     */
    @Override
    public void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (handleBack()) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    host.setDetailPanelVisible(true);
                }
            }
        } else {
            subscribePath();
        }
    }

    private enum PanelMode {
        dual, single
    }

    /**
     * updateMode reads the host, so it runs after the fields are set.
     */
    public DualPanelController(final MainHost host, FragmentManager fragmentManager) {
        this.host = host;
        this.fragmentManager = fragmentManager;
        updateMode();
    }

}
