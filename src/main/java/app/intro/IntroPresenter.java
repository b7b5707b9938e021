/*
 * Holds the intro state: all pages for a placement, the visible leading part of them, and the
 * current index. loadPages queries pages on a background thread and delivers them on the UI thread
 * to the attached IntroView; page fragments then post PageEvents on the event bus, and
 * onNextIntroPage moves to the next page or finishes the intro. The presenter is subscribed only
 * between attachView and detachView. It also runs the Bluetooth and location permission flow,
 * where each grant leads to the next request and in the end to a proceed event.
 */
package app.intro;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Intro;

import app.beacon.BeaconComponent;
import app.res2.StringRes;
import app.sync.BackgroundExecutor;
import app.util.AppUtil;

import bluetooth.BluetoothPermissionRequest;

import io.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import location.permission.LocationPermissionRequester;

import presenter.BasePresenter;

class IntroPresenter extends BasePresenter<IntroView> {

    private final Intro.Placement pageSource;
    /**
     * Declared before the permission requesters because field initializers run in order and they
     * read strings from this context.
     */
    private final Context context = Controller.getAppContext();

    /**
     * Each requester has its own request code, so handlePermissionResult can tell which one a
     * result belongs to.
     */
    private final LocationPermissionRequester locationPermission = new LocationPermissionRequester(
            1010,
            context.getString(StringRes.location_permission_title),
            context.getString(StringRes.location_permission_rationale),
            context.getString(StringRes.location_permission_denied),
            context.getString(StringRes.location_permission_settings));

    private final LocationPermissionRequester backgroundLocationPermission = new LocationPermissionRequester(
            1011,
            context.getString(StringRes.background_location_permission_title),
            context.getString(StringRes.background_location_permission_rationale),
            context.getString(StringRes.background_location_permission_denied),
            context.getString(StringRes.background_location_permission_settings));
    private final BluetoothPermissionRequest bluetoothPermission = new BluetoothPermissionRequest(
            1212, context.getString(StringRes.bluetooth_permission_rationale));

    /**
     * allPages is the unfiltered list from the last delivery, visiblePages is what the pager
     * shows, and pageIndex indexes visiblePages.
     */
    private List<Intro> allPages = new ArrayList<>();
    private List<Intro> visiblePages = new ArrayList<>();
    private int pageIndex = 0;

    IntroPresenter(Intro.Placement pageSource) {
        this.pageSource = pageSource;
    }

    private void requestLocationPermission(FragmentActivity activity) {
        final BeaconComponent beaconComponent = ProductCore.getInstance().getComponent(BeaconComponent.class);
        // The delegate manager reports back through onPermissionResult, which proceeds whatever
        // the outcome.
        beaconComponent.getDelegateManager().requestPermissions(activity, true, this::onPermissionResult);
    }

    /**
     * Takes enabled pages in order and stops after the first enabled mandatory page, which it
     * includes; for [A, B disabled, C mandatory, D] the result is [A, C].
     */
    private List<Intro> collectVisiblePages(List<Intro> source) {
        final List<Intro> pages = new ArrayList<>();
        boolean collected = false;

        for (int i = 0; i < source.size() && !collected; i++) {
            final Intro page = source.get(i);

            if (page.getType().isEnabled()) {
                pages.add(page);
                collected = page.isMandatory();
            }
        }

        return pages;
    }

    private void postProceedEvent() {
        app.bus.EventBus.post(new PageEvent(false));
    }

    private void onPermissionResult(boolean ok) {
        // ignore result just proceed
        postProceedEvent();
    }

    /**
     * The lists are stored and shown only while a view is attached; a result that arrives after
     * detach is dropped.
     */
    private void deliverPages(List pages, List visi) {
        final IntroView v = getView();

        if (v != null) {
            allPages = pages;
            visiblePages = visi;
            v.showPages(visi);
        }
    }

    /**
     * Runs on the background executor; only the delivery moves to the UI thread.
     */
    private void queryPages() {
        final List<Intro> pages = Intro.getIntrosForPage(this.pageSource);
        final List<Intro> visi = collectVisiblePages(pages);

        AppUtil.runOnUiThread(() -> deliverPages(pages, visi));
    }

    /**
     * Finds the page after the current one in newPages by sort order, so it still works when the
     * list has changed. The current page is read from the old visiblePages, so this must run
     * before that field is replaced. With current order 20, new orders [10, 20, 30] give 2 (the
     * next page), [10, 30] give 1 (the page that took its place), and [5, 10] match nothing and
     * leave 0.
     */
    private void resolvePosition(List<Intro> newPages) {

        final IntroView v = getView();
        if (v == null) {
            return;
        }

        int newPosition = 0;

        if (visiblePages != null && newPages != null) {
            final Intro page = visiblePages.get(getCurrentIndex());
            page.markShown(); // mark current page viewed
            final int order = page.getSortOrder();

            for (int i = 0; i < newPages.size(); i++) {
                final int newOrder = newPages.get(i).getSortOrder();

                if (order == newOrder) {
                    newPosition = i + 1; // Next page
                    break;
                } else if (newOrder > order) {
                    newPosition = i; // Insert position
                    break;
                }
            }
        }

        visiblePages = newPages;

        // For example, when the current page is the last of three, newPosition 3 exceeds last
        // index 2 and the intro ends.
        if (newPosition > getLastIndex()) {
            // past the last page: mark all pages shown and finish
            for (Intro page : visiblePages) {
                page.markShown();
            }
            v.finishIntro();
        } else {
            this.pageIndex = newPosition;
            v.setCurrentPage(newPosition);
        }
    }

    /**
     * Advances within the same visible list; used for reload events and by the bottom-bar hint.
     */
    void refreshPages() {
        this.resolvePosition(this.visiblePages);
    }

    @Override
    public void detachView() {
        super.detachView();
        app.bus.EventBus.unregister(this);
    }

    @Override
    public void attachView(IntroView rootView) {
        super.attachView(rootView);
        app.bus.EventBus.register(this);
    }

    int getCurrentIndex() {
        // Clamps a restored or stale index to the last page, so 5 becomes 2 for three pages; with
        // an empty list the index is returned unchanged.
        if (pageIndex >= this.visiblePages.size() && !this.visiblePages.isEmpty()) {
            pageIndex = this.visiblePages.size() - 1;
        }
        return pageIndex;
    }

    int getLastIndex() {
        // Gives -1 for an empty list.
        return visiblePages != null ? visiblePages.size() - 1 : 0;
    }

    boolean isLastPage() {
        if (visiblePages.isEmpty()) {
            return false;
        }
        // True only when the current visible page is mandatory, which by collectVisiblePages makes
        // it the last visible page.
        return this.visiblePages.get(getCurrentIndex()).isMandatory();
    }

    @Subscribe
    public void onNextIntroPage(PageEvent e) {
        final IntroView v = getView();
        if (v != null) {
            // A reload stays on the current visible list; a proceed first re-collects from
            // allPages, so changes in which page types are enabled are picked up.
            if (e.reload) {
                refreshPages();
            } else {
                final List<Intro> visi = collectVisiblePages(allPages);
                // showPages runs before resolvePosition, which still reads the current page from
                // the old visiblePages.
                v.showPages(visi);
                resolvePosition(visi);
            }
        }
    }

    void loadPages() {
        // Without a placement nothing is loaded and the pager stays empty.
        if (this.pageSource != null) {
            BackgroundExecutor.getInstance().execute(this::queryPages);
        }
    }

    public void requestPermissions() {
        FragmentActivity activity = null;
        Fragment fragment = null;
        final IntroView view = this.getView();
        if (view instanceof Fragment) {
            fragment = (Fragment) view;
            activity = fragment.getActivity();
        }

        if (fragment != null && activity != null) {
            // With both permissions already held, the rationale is shown and the beacon delegate
            // request follows; otherwise Bluetooth is requested first, then the location
            // rationale.
            if (locationPermission.hasLocationPermission() && bluetoothPermission.hasPermissions()) {
                locationPermission.showRationale(fragment);
                requestLocationPermission(activity);
            } else {

                if (!bluetoothPermission.hasPermissions()) {
                    bluetoothPermission.requestPermissions(fragment);
                } else if (!locationPermission.hasLocationPermission()) {
                    locationPermission.showRationale(fragment);
                }
            }
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        FragmentActivity activity = null;
        Fragment fragment = null;
        final IntroView view = this.getView();
        if (view instanceof Fragment) {
            fragment = (Fragment) view;
            activity = fragment.getActivity();
        }

        if (fragment != null && activity != null) {
            // optional background location permission
            final Boolean hasBackgroundAccess = backgroundLocationPermission.onRequestPermissionsResult(fragment, requestCode, grantResults);
            if (hasBackgroundAccess != null && hasBackgroundAccess) {
                postProceedEvent();
            }
            // A location grant goes to the delegates only once Bluetooth is also held, and skips
            // them when the result covered nothing but background location; without Bluetooth,
            // Bluetooth is requested next.
            final Boolean hasLocationAccess = locationPermission.onRequestPermissionsResult(fragment, requestCode, grantResults);
            if (hasLocationAccess != null && hasLocationAccess) {
                if (this.bluetoothPermission.hasPermissions()) {
                    if (permissions.length == 1 && Arrays.asList(permissions).contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        // skip querying delegates
                    } else {
                        requestLocationPermission(activity);
                    }
                } else {
                    this.bluetoothPermission.requestPermissions(fragment);
                }
            }

            // A Bluetooth grant continues with the delegates if location is held, or with the
            // location rationale otherwise.
            final Boolean hasBluetoothAccess = bluetoothPermission.onRequestPermissionsResult(requestCode, grantResults);

            if (hasBluetoothAccess != null && hasBluetoothAccess) {
                if (locationPermission.hasLocationPermission()) {
                    requestLocationPermission(activity);
                } else {
                    locationPermission.showRationale(fragment);
                }
            }
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            // Only the index is saved; pages are loaded again after recreation.
            outState.putSerializable("ARG_POSITION", pageIndex);
        }
    }

    void restoreState(Bundle b) {
        if (b != null) {
            this.pageIndex = b.getInt("ARG_POSITION", 0);
        }
    }

    void setIndex(int position) {
        // Not range-checked here; getCurrentIndex clamps it when read.
        this.pageIndex = position;
    }

    /**
     * Updates only the view; pageIndex itself is left unchanged here.
     */
    void goToLastPage() {
        final IntroView v = getView();
        if (v == null) {
            return;
        }

        if (this.visiblePages != null) {
            v.setCurrentPage(getLastIndex());
        }
    }
}
