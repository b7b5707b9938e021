package app.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ui.details.ContentItem;
import app.ui.status.StatusListener;

import org.json.JSONObject;

/**
 * Empty section that is never attached.
 */
public class EmptySection implements ContentItem {
    /**
     * Placeholder item that never shows, loads or reports status; returns null views and loaders
     * and the fixed id -1.
     */
    @Override
    public void onLoaderReset(c1.c_2<Cursor> loader) {
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public void setStatusListener(StatusListener listener) {

    }

    @Override
    public ItemState getStatus() {
        return ItemState.NOT_ATTACHED;
    }

    @Override
    public c1.c_2<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean shouldLoad() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public long getId() {
        return -1;
    }

    @Override
    public void onLoadFinished(c1.c_2<Cursor> loader, Cursor data) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public JSONObject getStyleOptions() {
        return null;
    }

    @Override
    public String getSectionKey() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
