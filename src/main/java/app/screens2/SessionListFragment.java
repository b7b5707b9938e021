package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.EventQuery;

import app.events.Nav;
import app.util.ViewUtil;

/**
 * List of the events, of one category when the navigation names one, by start time.
 */
public class SessionListFragment extends ClickableListFragment {

    /**
     * Restart the loading of the events.
     */
    public void reload() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Add the header above the list: the navigation's title, when it has one.
     */
    protected void loadHeader() {
        Nav nav = getStatusHolder();
        if (nav != null && !TextUtils.isEmpty(nav.getTitle())) {
            adapter.addView(ViewUtil.AlertDialogBuilder.fromString(getActivity(), nav.getTitle()).build());
        }
    }

    /**
     * Whether the events are sorted by ascending start time.
     */
    protected Boolean getSortAscending() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        EventQuery query = new EventQuery()
                .setOrderBy("event.time_start" + (getSortAscending() ? " ASC" : " DESC"));
        Nav nav = getStatusHolder();
        if (nav != null && !TextUtils.isEmpty(nav.getCategory())) {
            query.setCategoryIds(nav.getCategory());
        }
        return query.createLoader();
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        loadHeader();
        adapter2 = ProductCore.getInstance().createCursorAdapter(getActivity(), null, itemClickListener);
        adapter.addAdapter(adapter2);
        reload();
    }
}
