/*
 * Lists direct-message threads from a cursor loader, followed by a placeholder row that appears
 * only when the inbox is empty. The fragment is its own loader callback: loader 0 is restarted on
 * resume, when a thread is read and when new messages arrive. Each result is swapped into the
 * thread adapter and toggles the placeholder. onResume also syncs from the server when a network
 * is available and records a screen view.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import adapters.DirectMessageInboxAdapter;
import adapters.EmptyStateAdapter;
import concat.ConcatAdapter;

import app.config.SemanticStrings;
import app.engagement.DirectMessages;
import app.events.Nav;
import app.screens.DirectMessageInboxScreen;
import app.screens.ScreenTracker;
import app.sync.AttendeeMessagingApi;
import app.util.ApiSigning;

import io.Subscribe;

/**
 * A fragment representing a list of direct message threads, or an empty view if no threads exist.
 */
public class DirectMessageListFragment extends BaseNavFragment {

    private DirectMessageInboxAdapter directMessageAdapter;
    private EmptyStateAdapter placeholderHandler;

    /**
     * restartLoader replaces loader 0, so repeated calls from events and onResume requery the inbox
     * without creating additional loaders.
     */
    private void loadThreads() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * A null cursor or one with zero rows shows the placeholder row; any rows hide it.
     */
    private void updateEmptyState(Cursor data) {
        if (data != null && data.getCount() > 0) {
            if (placeholderHandler != null) {
                placeholderHandler.hideRow();
            }
        } else if (placeholderHandler != null) {
            placeholderHandler.showRow();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursor so the adapter holds no closed data after a reset.
        if (directMessageAdapter != null) {
            directMessageAdapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and arguments are ignored; every load queries the whole inbox.
        return DirectMessages.getInboxCursor(getAppContext());
    }

    @Override
    protected void setupListView() {
        // The thread adapter is added first, so the placeholder row always sits after the threads.
        ConcatAdapter builder = new ConcatAdapter();
        directMessageAdapter = new DirectMessageInboxAdapter(this);
        builder.addAdapter(directMessageAdapter);

        placeholderHandler = new EmptyStateAdapter(SemanticStrings.getAttendeeDirectMessageEmpty());
        // The placeholder starts hidden so it cannot appear before the first load has finished.
        placeholderHandler.hideRow();
        builder.addAdapter(placeholderHandler);

        setListAdapter(builder);
        setListShown(true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Assumes setupListView has already created the thread adapter.
        directMessageAdapter.swapCursor(data);
        updateEmptyState(data);
        setListShown(true);
    }

    protected void postScreenView() {
        final Nav nav = getNav();
        if (nav != null && getContext() != null) {
            ScreenTracker.trackSecondary(new DirectMessageInboxScreen(nav));
        }
    }

    @Subscribe
    public void onDirectMessageThreadRead(AttendeeMessagingApi.ConversationReadEvent event) {
        loadThreads();
    }

    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {
        loadThreads();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadThreads();
        // The local requery above runs even when offline; when a sync runs, the NewMessagesEvent
        // it may post triggers another requery.
        if (ApiSigning.isNetworkAvailable()) {
            AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
        }
        postScreenView();
    }

}
