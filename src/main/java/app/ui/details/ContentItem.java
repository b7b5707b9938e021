package app.ui.details;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import org.json.JSONObject;

import app.ui.status.StatusListener;

/**
 * A content item is also a cursor loader callback, so it takes loader results itself. It exposes a
 * serial, group name, title, margins flag and options, inflates its own view, reports its state to
 * a status listener and has a release step.
 */
public interface ContentItem extends LoaderManager.LoaderCallbacks<Cursor> {
    long getSerial();

    void refresh();

    void onSelected();

    void release();

    String getGroupName();

    boolean isTitleSource();

    String getTitle();

    boolean hasMargins();

    JSONObject getOptions();

    View inflateView(ViewGroup parent);

    void setStatusListener(StatusListener listener);

    ItemState getStatus();

    boolean isGrouped();

    /**
     * The three states an item can report through getStatus.
     */
    public static enum ItemState {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED;

        private ItemState() {
        }
    }
}
