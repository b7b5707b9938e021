package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.badges.BadgeUpdateEvent;
import app.config.AppConfig;
import app.controller.DialogProvider;
import app.viewholder.GridSpacingItemDecoration;
import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.MenuRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens.ScreenTracker;
import app.screens.UserProfileScreen;
import app.ui.details.RowStyle;
import app.util.AppUtil;
import app.util.BottomBarLocator;
import app.util.ReplaceInfoUtil;
import app.sync.AttendeeApi;
import app.sync.AttendeeMessagingApi;
import adapters.HeaderGridAdapter;

import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.PreferencesStore;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.BottomBarView;

import io.Subscribe;

import java.util.List;

/**
 * Profile screen with a tile grid and a bottom bar that holds a logout item once the attendee has
 * a sync token.
 */
public class MyProfileFragment extends BaseFragment {

    // the recycler view
    private RecyclerView recyclerView;
    // the adapter
    private HeaderGridAdapter adapter;
    // the bottom bar view
    private BottomBarView bottomBar;

    // whether to pop up
    private boolean popupPending = false;
    // whether logged in
    private boolean loggedIn = false;

    private static void logoutWithoutWipe() {
        AttendeeApi.getInstance().logoutWithFlag(false);
    }

    /**
     * Items are cleared and rebuilt on every call, so repeated calls do not duplicate the logout
     * item.
     */
    private void refreshBottomBar() {
        if (bottomBar != null) {
            // Builder calls further down still run when bottomBar is null; the item is only
            // attached to a parent when one exists.
            bottomBar.removeAllItems();
        }

        // add the logout button
        if (AttendeeApi.getInstance().hasSyncToken()) {
            if (AppConfig.isMyProfileLogoutButtonShown()) {
                String logoutString = getString(StringRes.logout);
                Runnable action = MyProfileFragment::logoutWithoutWipe;

                // logout item
                new BarItem.Builder(logoutString, null)
                        .setOnClickRunnable(action)
                        .setParent(bottomBar)
                        .build();
            }

            // show the bottom bar
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if (bottomBar != null) {
            // hide the bottom bar
            bottomBar.setVisibility(View.GONE);
        }


        PreferencesStore pref = PreferencesStore.getDefaultPreferences();
        // Shows the login popup at most once per install: the stored flag is set before the dialog
        // opens. popupPending is never set to true here, so this branch only runs if something
        // else sets it.
        if (!loggedIn && !pref.getBoolean("PREF_LOGIN_POPUP_SHOWED", false) && popupPending) {
            // set the flag that we've shown the popup
            pref.putBoolean("PREF_LOGIN_POPUP_SHOWED", true);
            showLoginPopup();
        }
    }

    private void scheduleAdapterRefresh() {
        // Posting defers the rebuild to the view's message queue; recyclerView must already exist,
        // so this may only run after onViewCreated.
        recyclerView.post(this::updateAdapter);
    }

    private void updateAdapter() {
        // get the list of items from the model
        List<RowStyle> attendeeItems = CoreModel.getInstance().createItemFactory().getProfileTiles();

        // send to the adapter
        adapter.setItems(attendeeItems);
    }

    /**
     * Display the login pop-up
     */
    private void showLoginPopup() {
        // show the dialog
        AttendeeApi.getInstance().ensureLogin(getActivity(), new AttendeeApi.SyncCallback() {
            private void refresh() {
                refreshBottomBar();
                scheduleAdapterRefresh();
            }

            @Override
            public void onSuccess(boolean refreshAfter) {
                refresh();
            }

            @Override
            public void onFailure() {
                // A failed login still refreshes the bar and the grid, so the screen shows the
                // logged-out state.
                refresh();
            }

            @Override
            public void onNoResult() {
                // The token decides the result.
                if (AttendeeApi.getInstance().hasSyncToken()) {
                    refreshBottomBar();
                    scheduleAdapterRefresh();
                } else {
                    // we have failed to login
                    refresh();
                }
            }
        });
    }

    private void refreshBadges() {
        if (adapter != null) {
            // refresh all badges
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onAttendeeBadgeActivated(AttendeeApi.ChangeEvent event) {
        scheduleAdapterRefresh();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // refresh logged in state
        loggedIn = AttendeeApi.getInstance().hasSyncToken();
        refreshBottomBar();
        scheduleAdapterRefresh();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
        // reset the popup flag
        popupPending = false;

        // refresh logged in state
        loggedIn = AttendeeApi.getInstance().hasSyncToken();
        refreshBottomBar();
        scheduleAdapterRefresh();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.ClearDatabaseEvent event) {
        refreshBottomBar();
        scheduleAdapterRefresh();
    }

    @Subscribe
    public void onBadgeUpdate(BadgeUpdateEvent event) {
        refreshBadges();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check the attendee login
        requireRegistration();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check if logged in
        loggedIn = AttendeeApi.getInstance().hasSyncToken();

        refreshBottomBar();
    }

    /**
     * Initialize the contents of the Fragment host's standard options menu. You should place your
     * menu items in to <var>menu</var>.  For this method to be called, you must have first called
     * {@link #setHasOptionsMenu}.  See
     * {@link Activity#onCreateOptionsMenu(Menu) Activity.onCreateOptionsMenu} for more information.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater the menu inflater
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from any parent menu out of this screen.
        menu.clear();

        // inflate the menu resource
        inflater.inflate(MenuRes.my_profile, menu);

        if (!AppConfig.isMyProfileSettingsInTopBarShown()) {
            // The settings item stays in the menu resource and is removed when the config hides
            // it.
            menu.removeItem(ResourceIds.ID_SETTINGS);
        }
    }

    /**
     * Override to build your own custom View. This is typically used in conjunction with {@link #onActivityCreated(android.os.Bundle)}.
     *
     * <p>If you return a View from here, you will later be called in {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        return inflater.inflate(LayoutRes.fragment_my_profile, container, false);
    }

    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {
        if (event.hasIncoming) {
            refreshBadges();
        }
    }

    /**
     * Whether the database is ready.
     */
    @Subscribe
    public void onOnAttendeeDbReady(AttendeeApi.ResetEvent event) {
        scheduleAdapterRefresh();
    }

    protected void reportProfileView() {
        if (getStatusHolder() != null && getContext() != null) {
            ScreenTracker.trackSecondary(new UserProfileScreen(getStatusHolder()));
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected. The default
     * implementation simply returns false to have the normal processing happen (calling the item's
     * Runnable or sending a message to its Handler as appropriate). Override this method if you
     * handle menu item the way you would like.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to
     * signal that the host has handled the event.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean res;

        // check the menu entry that was pressed
        if (ResourceIds.ID_SETTINGS == item.getItemId()) {
            // open settings page
            ReplaceInfoUtil.post(Nav.forPath("/settings"));
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();

        // report the page view
        reportProfileView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // always refresh profile data on return
        boolean previousLoginState = loggedIn;
        loggedIn = AttendeeApi.getInstance().hasSyncToken();

        if (loggedIn != previousLoginState) {
            // refresh the bottom bar
            refreshBottomBar();
        }

        // refresh the adapter contents
        scheduleAdapterRefresh();
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find the bottom bar
        bottomBar = BottomBarLocator.findBottomBar(view, ResourceIds.bottom_bar);
        if (bottomBar != null) {
            bottomBar.applyThemeDrawables();
            // remove all items
            bottomBar.removeAllItems();
        }

        // fill in the content
        int gridSize = ThemeResources.getIntValue("my_profile_tile_column_span", 2);
        int itemPadding = ThemeResources.getIntValue("my_profile_tile_padding", 4);

        adapter = new HeaderGridAdapter(getActivity(), gridSize);

        GridLayoutManager manager = new GridLayoutManager(Controller.getAppContext(), gridSize);
        // The adapter's span lookup lets header rows take more than one column.
        manager.setSpanSizeLookup(adapter.getSpanSizeLookup());

        recyclerView = view.findViewById(ResourceIds.rv_index);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(gridSize, AppUtil.dpToPx(itemPadding), true));
        recyclerView.setAdapter(adapter);
    }
}
