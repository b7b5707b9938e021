/*
 * Placeholder content item that reports NOT_ATTACHED, inflates no view, creates no loader, and
 * ignores status listeners, selection, refresh and release. Its title and group name are empty
 * strings, and its serial is fixed at -1.
 */
package app.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import app.ui.details.ContentItem;
import app.ui.status.StatusListener;

import org.json.JSONObject;

/**
 * Empty section that is never attached.
 */
public class EmptySection implements ContentItem {
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean hasMargins() {
        return false;
    }

    @Override
    public void setStatusListener(StatusListener listener) {

    }

    @Override
    public ItemState getStatus() {
        // NOT_ATTACHED is the only state this item returns.
        return ItemState.NOT_ATTACHED;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader is created, so the empty onLoadFinished and onLoaderReset have nothing to
        // handle.
        return null;
    }

    @Override
    public View inflateView(ViewGroup parent) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isTitleSource() {
        return false;
    }

    @Override
    public boolean isGrouped() {
        return false;
    }

    @Override
    public long getSerial() {
        // Fixed serial; SectionGroup uses -2 for its own.
        return -1;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onSelected() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public JSONObject getOptions() {
        return null;
    }

    @Override
    public String getGroupName() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }
}
