package app.ui.details;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import org.json.JSONObject;

import app.content.ContentContainer;

/**
 * Each item also acts as a Cursor loader callback.
 */
public interface ContentItem extends LoaderManager.LoaderCallbacks<Cursor> {
    long getId();

    void refresh();

    void onAttach();

    void release();

    String getTag();

    boolean isClickable();

    String getLabel();

    boolean isExpandable();

    JSONObject toJson();

    View createView(ViewGroup parent);

    void bind(ContentContainer container);

    ItemState getStatus();

    boolean isActive();

    /**
     * Visibility of an item; NOT_ATTACHED is separate from HIDDEN.
     */
    public static enum ItemState {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED;

        private ItemState() {
        }
    }
}
