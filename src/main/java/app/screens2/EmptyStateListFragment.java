/*
 * An abstract cursor list that swaps in a login prompt when the arguments set "force_login" and
 * AttendeeApi has no sync token. In that case the list is hidden and an EmptyView is put in state
 * 2, with a button that starts the login. Both setListShown variants run showEmptyViewIfNeeded
 * first and call the parent only when it shows nothing. Subclasses supply createLoader, and
 * initLoader registers it under an id taken from the class and forces a load. The fragment is
 * registered with EventBus only between onResume and onPause.
 */
package app.screens2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import app.bus.EventBus;
import app.config.SemanticStrings;
import androidx.loader.content.Loader;
import app.res2.Drawables;
import app.res2.StringRes;
import app.sync.AttendeeApi;
import app.util.AppUtil;
import app.util.SqlCursorLoader;

import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.emptyview.EmptyView;

public abstract class EmptyStateListFragment extends CursorListFragment
{
    // --- FIELDS ---

    // subtitle to show when empty
    private String emptySubtitle;

    // title to show when empty
    private String emptyTitle;



    // getLoaderId

    private int getLoaderId() {
        // The id is the Class object's hash code, so every instance of one subclass shares an id.
        // onCreateLoader answers only that id.
        return getClass().hashCode();
    }

    // showEmptyViewIfNeeded

    private boolean showEmptyViewIfNeeded()
    {
        // Needs both no sync token and a forced login. It returns true only when both views exist
        // and the empty view was shown; false lets the caller go on to normal list display.
        if (!AttendeeApi.getInstance().hasSyncToken()
                && isLoginForced())
        {
            EmptyView emptyView = getEmptyView();
            View listView = getListView();
            if (emptyView != null &&
                    listView != null) {
                // show empty view
                listView.setVisibility(View.GONE);
                // Uses the same state value, 2, that setupEmptyView configures with the login text
                // and button.
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    // J0

    @Override
    public void setListShown(boolean show)
    {
        if (!showEmptyViewIfNeeded()) {
            super.setListShown(show);
        }
    }

    // -- CALLBACKS --

    // onCreateLoader

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args)
    {
        // Any id other than this class's loader id gets null.
        if (id == getLoaderId()) {
            return createLoader();
        }
        return null;
    }

    // getEmptyViewIcon

    public Drawable getEmptyViewIcon()
    {
        // Builds a new drawable on every call.
        return ThemeResources.DrawableBuilder.create(requireContext())
                .withResource(Drawables.emptyIcon)
                .build();
    }

    // getEmptyMessage

    @Override
    public String getEmptyMessage() {
        // Returns the subtitle chosen in onCreate, not the login text that getEmptySubtitleText
        // gives.
        return emptySubtitle;
    }

    // getEmptyTitle

    @Override
    public String getEmptyTitle() {
        return emptyTitle;
    }

    // setupEmptyView

    @CallSuper
    @Override
    protected void setupEmptyView(View view) {
        // The superclass sets up the empty view first. The login state is applied only when login
        // is forced. Each button tap starts ensureLogin with a new callback.
        super.setupEmptyView(view);
        EmptyView emptyView = getEmptyView();
        // configure empty view
        if (emptyView != null && isLoginForced())
        {
            EmptyView.Builder.of(emptyView)
                   .state(2)
                   .message(getEmptySubtitleText())
                   .title(getEmptyTitleText())
                   .icon(getEmptyIcon())
                   .button(v -> AttendeeApi.getInstance().ensureLogin(getActivity(), createConnectionListener()),
                           getEmptyActionText())
                   .build();
        }
    }

    // setListShownNoAnimation

    @Override
    public void setListShownNoAnimation(boolean show)
    {
        // check for empty state
        if (!showEmptyViewIfNeeded()) {
            // call parent
            super.setListShownNoAnimation(show);
        }
    }

    // --- SUBCLASS ---

    // createLoader

    protected abstract SqlCursorLoader createLoader();

    // reload

    protected void reloadData() {
        initLoader();
    }

    // initLoader

    protected void initLoader() {
        // initLoader keeps an existing loader with this id instead of replacing it, and forceLoad
        // makes it query again. This is why reloadData can simply call it.
        LoaderManager.getInstance(this)
                .initLoader(getLoaderId(), null, this)
                .forceLoad();
    }

    // getEmptyActionText

    public String getEmptyActionText()
    {
        return getString(StringRes.emptyActionText);
    }

    // getEmptyIcon

    public Drawable getEmptyIcon()
    {
        // Delegates to getEmptyViewIcon, so overriding either one changes the login empty state's
        // icon.
        return getEmptyViewIcon();
    }

    // onCreate

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // empty text data sent as args
        if (args != null)
        {
            // Bundle.getString falls back to the favorites text when the key is missing or holds
            // null.
            emptyTitle = args.getString("empty_view_title",
                    SemanticStrings.getFavoritesEmptyTitle());
            emptySubtitle = args.getString("empty_view_subtitle",
                    SemanticStrings.getFavoritesEmptySubtitle());
        } else {
            // With no arguments at all, both texts use the favorites defaults.
            emptyTitle = SemanticStrings.getFavoritesEmptyTitle();
            emptySubtitle = SemanticStrings.getFavoritesEmptySubtitle();
        }
    }

    // onPause

    @Override
    public void onPause()
    {
        // unregister with the bus
        EventBus.unregister(this);
        // Unregisters before the superclass pause, the reverse order of onResume.
        super.onPause();
    }

    // onResume

    @Override
    public void onResume()
    {
        super.onResume();
        // subscribe to the event bus
        EventBus.register(this);
        // determine if empty state needs to be shown
        showEmptyViewIfNeeded();
    }

    // getEmptyTitleText

    public String getEmptyTitleText()
    {
        return SemanticStrings.getFavoritesLoginSubtitle();
    }

    // getEmptySubtitleText

    public String getEmptySubtitleText()
    {
        return SemanticStrings.getFavoritesLoginTitle();
    }

    // createConnectionListener

    public AttendeeApi.SyncCallback createConnectionListener()
    {
        // Every result is moved to the UI thread. Success shows the list and reloads it. No result
        // and failure both call setListShown(false), which still goes through
        // showEmptyViewIfNeeded.
        return new AttendeeApi.SyncCallback()
        {
            private void showAndReload()
            {
                // show content
                EmptyStateListFragment.this.setListShown(true);
                // reload
                EmptyStateListFragment.this.initLoader();
            }

            private void hideProgress()
            {
                EmptyStateListFragment.this.setListShown(false);
            }

            private void hideEmptyState()
            {
                EmptyStateListFragment.this.setListShown(false);
            }

            // onNoResult

            @Override
            public void onNoResult()
            {
                // The no-result and failure callbacks both call setListShown(false).
                AppUtil.runOnUiThread(this::hideProgress);
            }

            // onFailure

            @Override
            public void onFailure()
            {
                AppUtil.runOnUiThread(this::hideEmptyState);
            }

            // onSuccess
            @Override
            public void onSuccess(final boolean refreshAfter)
            {
                AppUtil.runOnUiThread(this::showAndReload);
            }
        };
    }

    // isLoginForced

    public boolean isLoginForced()
    {
        Bundle args = getArguments();
        // Missing arguments or a missing key count as no forced login.
        return args != null && args.getBoolean("force_login");
    }
}
