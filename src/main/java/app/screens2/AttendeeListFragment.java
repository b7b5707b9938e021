/*
 * Shows attendees in a list with two modes: a category picker from loader 0 when no category is
 * chosen and more than one exists, and otherwise an attendee list from loader 1, filtered by
 * categorySerial. That field holds the shared mode state. A category tap or the navigation info
 * sets it, saved state restores it, and a back press clears it. setupListView first checks login,
 * account and opt-in; if those pass, it adds both cursor adapters to the inherited combined
 * adapter, starts the matching loader and adds a favourites header once per view. The empty-state
 * title, message, icon and action are chosen from the same login, external-login, feature and
 * opt-out checks, and bus events rebuild the list or refresh the header count.
 */
package app.screens2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import app.screens.AttendeeListScreen;
import app.screens.ScreenTracker;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;

import io.Subscribe;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.engagement.AttendeeFavorites;

import app.events.Nav;

import app.events.FavoriteGroup;

import app.res2.ResourceIds;
import app.res2.LayoutRes;
import app.res2.StringRes;
import app.res2.ResIdsSecond;

import adapters.PersonCursorAdapter;
import adapters.AttendeeCursorAdapter;

import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;

import app.util.AppUtil;
import app.util.ValueUtil;
import app.util.ReplaceInfoUtil;

import java.util.Optional;

import androidx.loader.content.Loader;

public class AttendeeListFragment extends ScrollHeaderListFragment {

    /**
     * Category picker rows filled by loader 0; they are emptied whenever loader 1 finishes, so
     * only one of the two adapters holds rows at a time.
     */
    private PersonCursorAdapter categoryAdapter;
    /**
     * Attendee rows filled by loader 1; they are emptied whenever loader 0 finishes.
     */
    private AttendeeCursorAdapter pendingAdapter;
    /**
     * Selected category, or -1 for none; -1 lets initLoader show the picker when several
     * categories exist, and the value is saved under SAVE_CATEGORY_SERIAL across recreation.
     */
    private long categorySerial = -1L;
    /**
     * Makes addHeader run only once per view; onDestroyView resets it because a new ListView
     * starts without the header.
     */
    private boolean headerAdded;
    private TextView countView;

    private static void openSettings(View v) {
        ReplaceInfoUtil.post(new Nav("/settings"));
    }

    /**
     * Row tags carry the attendee serial as a Long; a serial of 0 or less is ignored.
     */
    private static void openAttendee(View v) {
        long serial = (Long)v.getTag();
        if (serial > 0) {
            Attendee a = new Attendee(serial);
            ReplaceInfoUtil.refreshModel(a);
        }
    }

    /**
     * A tapped category is stored and the list is rebuilt, so initLoader now restarts loader 1 for
     * that category instead of the picker.
     */
    private void onCategoryClick(View v) {
        long serial = (Long) v.getTag();
        if (serial > 0) {
            categorySerial = serial;
            setupListView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Loader 0 feeds the category adapter and loader 1 the attendee adapter; on reset only the
        // matching adapter drops its cursor, and the null checks cover a reset before
        // setupListView created them.
        if (loader.getId() == 0) {
            if (categoryAdapter != null) {
                categoryAdapter.swapCursor(null);
                adapter.notifyDataSetChanged();
            }
        }
        if (loader.getId() == 1) {
            if (pendingAdapter != null) {
                pendingAdapter.swapCursor(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void initLoader() {
        // Example: with categorySerial -1 and three categories, loader 0 shows the picker; after a
        // tap sets 7, loader 1 queries category 7. With a single category, loader 1 runs with -1.
        // restartLoader makes a changed categorySerial produce a new query.
        if (categorySerial == -1 && AttendeeCategory.hasMultipleCategories(getAppContext())) {
            // load 1st the category
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        } else {
            // load 2nd the filtered attendee list
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }

    }

    protected void refreshContent() {
        FrameLayout emptyView = getEmptyView();
        // The list is rebuilt only while the empty view is showing, so a resume retries a gated or
        // empty screen and leaves a filled list alone.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            reloadList();
        }
        // Tracking needs both the nav info and an attached context.
        if (getStatusHolder() != null && getContext() != null)
            ScreenTracker.trackSecondary(new AttendeeListScreen(getStatusHolder()));
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loader, Bundle config) {
        Nav statusHolder = getNav();
        String eventId = null;
        if (statusHolder != null) {
            // The event id is the nav serial only when it parses to a non-negative int; for
            // example "42" gives "42", while "abc" becomes -1 and so null for both queries.
            int serial = ValueUtil.parseIntOr(statusHolder.getSerial(), -1);
            eventId = serial > -1 ? Integer.toString(serial) : null;
        }
        if (loader == 0) {
            return AttendeeCategory.queryCategories(getActivity(),eventId);
        }
        if (loader == 1) {
            return Attendee.queryByCategory(getActivity(), categorySerial, eventId);
        }
        // Loader ids other than 0 and 1 are not used here.
        return null;
    }

    private long readCategoryId() {
        long serial = -1;
        Nav statusHolder = getNav();
        if (statusHolder != null) {
            // A missing or unparsable category yields -1, the same value as no selection.
            serial = Optional.ofNullable(ValueUtil.parseLongOr(statusHolder.getCategory(), null)).orElse(-1L);
        }
        return serial;
    }

    @Override
    protected void setupListView() {
        super.setupListView();

        // do not show list if not ready
        AttendeeApi api = AttendeeApi.getInstance();
        // Any of not logged in, opted out or no account shows the empty state and skips adapter
        // and loader setup, so no query runs.
        if (!api.isLoggedIn() || api.isAttendeeListOptedOut() || !api.hasAccount()) {
            showEmptyState();
            return;
        }

        long categoryIdByNav = readCategoryId();
        // A category from the nav info overrides a tapped or restored one; without it the current
        // categorySerial stays.
        if (categoryIdByNav != -1) {
            categorySerial = categoryIdByNav;
        }
        // Both adapters must exist before initLoader, because onLoadFinished swaps cursors into
        // both without null checks.
        setupPendingAdapter();
        setupCategoryAdapter();
        initLoader();

        // addHeader itself prevents a second header when setupListView runs again.
        addHeader();
    }

    @Override
    public boolean handleBackPress() {

        // clear category if new nav info exists
        if (categorySerial > -1 && readCategoryId() == -1) {
            // Back from a category picked in the list returns to the picker and consumes the
            // press; a category fixed by the nav info leaves back handling to the superclass.
            categorySerial = -1;
            initLoader();
            return true;
        }

        return super.handleBackPress();
    }

    private void reloadList() {
        // reload
        View view = getView();
        if(view != null) {
            // setupEmptyView needs the fragment's view, so it is skipped when none exists;
            // setupListView runs in both cases.
            setupEmptyView(view);
        }
        setupListView();
    }

    private void setupPendingAdapter() {
        ListView list = getListView();
        pendingAdapter = new AttendeeCursorAdapter(getActivity(), AttendeeListFragment::openAttendee);

        // Fast scroll is off only when the selected category's name has one character or none;
        // with no category or a null name it stays on. For example "A" disables it and "Speakers"
        // enables it.
        if (categorySerial != -1L) {
            // no fast scroll for single-character category names
            String categoryName = new AttendeeCategory(categorySerial).name();
            if (categoryName != null && categoryName.length() <= 1) {
                list.setFastScrollEnabled(false);
            } else {
                list.setFastScrollEnabled(true);
            }
        } else {
            list.setFastScrollEnabled(true);
        }

        adapter.addAdapter(pendingAdapter);
    }

    private void setupCategoryAdapter() {
        // Category rows need this instance so onCategoryClick can set categorySerial, unlike the
        // static attendee handler.
        categoryAdapter = new PersonCursorAdapter(getActivity(), this::onCategoryClick);
        adapter.addAdapter(categoryAdapter);
    }

    private void addHeader() {
        // add header
        String url = AppConfig.getFavoritesAttendeesDeepLink();
        // No header is added when the favourites deep link has no text.
        if (!headerAdded && AppUtil.hasText(url)) {
            headerAdded = true;

            // Inflated without a parent because addHeaderView attaches it to the list.
            View favLink = LayoutInflater.from(requireContext()).inflate(LayoutRes.favoritesHeader, null);

            ((TextView) favLink.findViewById(ResourceIds.headerTitle)).setText(SemanticStrings.getAttendeeDeepLinkTitle());

            // Kept so updateCount can refresh the number on FavoriteGroup events; it is null
            // before a header exists and after onDestroyView, which makes updateCount do nothing.
            countView = (TextView) favLink.findViewById(ResourceIds.headerCount);
            updateCount();

            getListView().addHeaderView(favLink);

            favLink.setOnClickListener(view -> openUrl(url, view));
        }
    }

    /**
     * The view argument is unused; the deep link is posted as navigation.
     */
    private static void openUrl(String url, View view) {
        ReplaceInfoUtil.post(new Nav(Uri.parse(url)));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == 0) {
            // Showing categories clears the attendee rows and vice versa, so the combined adapter
            // holds only the active loader's rows.
            categoryAdapter.swapCursor(cursor);
            pendingAdapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
        if (loader.getId() == 1) {
            // Swap the new cursor in.  (The framework will take care of closing the
            // old cursor once we return.)
            pendingAdapter.swapCursor(cursor);
            categoryAdapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }

        // The list is shown for either loader, even when the cursor is empty.
        setListShown(true);

        super.onLoadFinished(loader, cursor);
    }


    @Override
    protected String getEmptyActionLabel() {
        AttendeeApi api = AttendeeApi.getInstance();
        // Checked in order: not logged in gives login, then external login gives the login
        // request, then opt-out gives settings, otherwise the superclass label;
        // getEmptyActionListener follows the same order so label and action match.
        return !api.isLoggedIn() ? getString(StringRes.login) :
                (api.requiresExternalLogin() ? getString(StringRes.loginRequest) :
                        (api.isAttendeeListOptedOut() ? getString(StringRes.settings) : super.getEmptyActionLabel()));
    }


    @Override
    protected View.OnClickListener getEmptyActionListener() {
        // Mirrors getEmptyActionLabel case by case.
        View.OnClickListener listener;
        AttendeeApi api = AttendeeApi.getInstance();
        if (!api.isLoggedIn()) {
            listener = this::onLoginClick;
        } else if (api.requiresExternalLogin()) {
            listener = this::onLoginRequest;
        } else {
            listener =
                    api.isAttendeeListOptedOut() ? AttendeeListFragment::openSettings :
                            super.getEmptyActionListener();
        }
        return listener;
    }


    private void onLoginClick(View view) {
        // No callback is passed here, unlike onLoginRequest.
        AttendeeApi.getInstance().ensureLogin(getActivity(), null);
    }

    private void onLoginRequest(View view) {
        AttendeeApi.getInstance().startLogin(getActivity(), this::onLoginResult);
    }

    private void onLoginResult(Boolean result) {
        // A null or false result leaves the empty state in place; only success rebuilds the list.
        if (result != null && result) {
            setupListView();
        }
    }

    @Override
    protected boolean shouldShowEmptyAction() {
        AttendeeApi api = AttendeeApi.getInstance();
        // These are the same three cases that get their own label and listener.
        return !api.isLoggedIn() || api.requiresExternalLogin() ||
                api.isAttendeeListOptedOut();
    }

    @Override
    public Drawable getEmptyIcon() {
        Drawable icon;
        AttendeeApi api = AttendeeApi.getInstance();
        // Only not logged in and opted out get the icon; pending external login, a disabled
        // feature and a missing account show none.
        if (!api.isLoggedIn() || api.isAttendeeListOptedOut()) {
            icon = androidx.core.content.ContextCompat.getDrawable(requireContext(), ResIdsSecond.icEmptyState);
        } else {
            icon = null;
        }

        return icon;
    }

    @Override
    public String getEmptyTitle() {
            String entryTitle;
        AttendeeApi api = AttendeeApi.getInstance();
        // The first matching case wins; for example, a logged-in user who is opted out while the
        // feature is disabled sees the disabled title. When all checks pass, the title depends on
        // whether a category is selected.
        if (!api.isLoggedIn()) {
            entryTitle =
                    SemanticStrings.getLoginRequiredTitle();
        } else if (api.requiresExternalLogin()) {
            entryTitle = SemanticStrings.getLoginPendingTitle();
        } else if (!FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_list)) {
            entryTitle = SemanticStrings.getAttendeeListDisabledTitle();
        } else if (api.isAttendeeListOptedOut()) {
            entryTitle = SemanticStrings.getOptInRequiredTitle();
        } else if (!api.hasAccount()) {
            entryTitle = null;
        } else {
            entryTitle = getString(categorySerial == -1L ? StringRes.attendeesTitle :
                StringRes.categoryAttendeesTitle);
        }

        return entryTitle;
    }

    @Override
    public String getEmptyMessage() {
        AttendeeApi api = AttendeeApi.getInstance();

        // The attendee list message is returned in every case except a logged-in, allowed,
        // opted-in user without an account, who gets null, matching the null title.
        return (!api.isLoggedIn()  || api.requiresExternalLogin() || 
                !FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_list) ||
                api.isAttendeeListOptedOut()) ? SemanticStrings.getAttendeeListMessage() : (!api.hasAccount() ? null : SemanticStrings.getAttendeeListMessage());
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // Login and database reset both rebuild the empty view and the list, since the gate in
        // setupListView may now pass.
        reloadList();
    }

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.ResetEvent event) {
        reloadList();
    }

    @Subscribe
    public void onFavoriteChange(FavoriteGroup favoriteGroup) {
        updateCount();
    }

    private void updateCount() {
        if (countView != null) {
            // The count is read anew from AttendeeFavorites instead of from the event.
            countView.setText(String.valueOf(new AttendeeFavorites().getFavoriteCount()));
        }
    }


    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Cleared so the next view gets its own header and updateCount no longer writes to the old
        // view's TextView.
        headerAdded = false;
        countView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewCreated under the same key.
        outState.putLong("SAVE_CATEGORY_SERIAL", categorySerial);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before calling super so categorySerial is already set when the superclass
            // continues view setup.
            categorySerial = savedInstanceState.getLong("SAVE_CATEGORY_SERIAL", -1L);
        }

        super.onViewCreated(view, savedInstanceState);
    }
}
