/*
 * Hosts either a content fragment or an empty-state fragment inside a FrameLayout whose id the
 * subclass provides. loadFragment chooses the content fragment only when the attendee API has a
 * sync token, an attendee database is loaded and an attendee is present. Otherwise it shows
 * EmptyStateFragment with the subclass's title and icon. The fragment is loaded when the section
 * is selected, and again on attendee reset or login bus events, but those two only act if the
 * container is already in the activity. Subclasses supply the container id, icon, empty title,
 * category and content fragment.
 */
package app.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.bus.EventBus;
import app.database.attendee.AttendeeDatabaseHolder;
import app.screens2.EmptyStateFragment;
import app.sync.AttendeeApi;
import app.sync.ShareHelper;
import app.types.SectionCategory;
import app.ui.details.Checkable2;
import app.ui.details.LifecycleHooks;
import app.ui.details.PositionListener;
import app.ui.details.ScreenHost;
import com.selbero.azimov.model.DataObject;
import io.Subscribe;

/**
 * Section which hosts a fragment
 */
public abstract class FragmentSection extends DetailsSection implements
        LifecycleHooks, PositionListener, Checkable2 {

    /**
     * Reference to the current fragment
     */
    private Fragment currentFragment;
    protected int topMargin;

    /**
     * Constructor
     *
     * @param cr   The cursor
     * @param host The host
     * @param data The data
     */
    public FragmentSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    /**
     * Shows the given fragment
     */
    private void showFragment(Fragment fragment, boolean ifPresent) {
        // A fragment whose class matches the current one is ignored, so repeated loads do not
        // replace an identical fragment. Nothing happens without an activity or with a null
        // fragment.
        FragmentActivity activity = getActivityOrNull();
        if (activity != null && fragment != null &&
                (currentFragment == null || !fragment.getClass().getName().equals(
                        currentFragment.getClass().getName()))) {
            // When ifPresent is set, the replace is skipped if the container view is not in the
            // activity. In that case currentFragment is left unchanged, so a later load can still
            // show the fragment.
            if (ifPresent && activity.findViewById(getContainerId()) == null) {
                return;
            }
            // Show the fragment
            currentFragment = fragment;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(getContainerId(), fragment);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, for example when a bus event arrives in the background.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Loads the content fragment, or the empty state when not logged in
     */
    protected void loadFragment(boolean ifPresent) {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        boolean synced = attendeeApi.hasSyncToken();
        boolean dbLoaded = AttendeeDatabaseHolder.getCurrentDatabase() != null;

        Bundle extras = new Bundle();
        Fragment fragment;
        // All three conditions must hold. For example, a sync token with no loaded database still
        // leads to the empty state.
        if (synced && dbLoaded && attendeeApi.getAttendee() != null) {
            fragment = createFragment();
            // Pass the session id
            extras.putString("details_session_id",
                    ShareHelper.getSessionId(model));

        } else {
            fragment = new EmptyStateFragment();
            extras.putString("KEY_TITLE", getEmptyTitle());
            extras.putInt("KEY_PICTURE_RES_ID", getIconRes());
        }

        fragment.setArguments(extras);
        showFragment(fragment, ifPresent);
    }

    @Override
    public void onSelected() {
        // On selection, the fragment is shown even if the container has not been found yet.
        loadFragment(false);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        Context ctx = parent.getContext();
        // Container
        FrameLayout container = new FrameLayout(ctx);
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // topMargin comes from onPosition, so onPosition must run before the view is created for
        // the offset to apply.
        dParams.setMargins(0, topMargin, 0, 0);
        container.setLayoutParams(dParams);
        container.setId(getContainerId());
        return container;
    }

    @Override
    public boolean handleBackPress() {
        // The back press is passed to the current fragment only while that fragment is visible and
        // implements Checkable2. In every other case it returns false, leaving the press to the
        // host.
        return currentFragment != null && currentFragment.isVisible() &&
                (currentFragment instanceof Checkable2)
                ? ((Checkable2) currentFragment).handleBackPress() : false;
    }

    @Override
    public void onStart() {
        EventBus.register(this);
    }

    @Override
    public void onBack() {
        EventBus.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        EventBus.register(this);
    }

    @Subscribe
    protected void onAttendeeDbDownload(AttendeeApi.ResetEvent event) {
        // Uses ifPresent, so a reset before the container exists changes nothing.
        loadFragment(true);
    }

    @Subscribe
    protected void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        loadFragment(true);
    }

    @Override
    public void onPosition(int top) {
        topMargin = top;
    }

    @Override
    public boolean isTitleSource() {
        return false;
    }

    public boolean fillsHeight() {
        return true;
    }

    @Override
    public String getTitle() {
        // Number of items for this category
        int bookmarks = ShareHelper.getInstance()
                .getCount(model, getCategory());
        // For example, a count of 3 gives "(3)". Zero or fewer gives an empty title.
        return bookmarks > 0 ? "(" + bookmarks + ")" : "";
    }

    protected abstract SectionCategory getCategory();

    public boolean isScrollable() {
        return false;
    }

    protected abstract int getContainerId();

    protected abstract int getIconRes();

    protected abstract String getEmptyTitle();

    protected abstract Fragment createFragment();
}
