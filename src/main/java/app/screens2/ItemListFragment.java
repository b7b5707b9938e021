/*
 * Lists events of the types named in the "type" argument through a cursor adapter appended to the
 * base list's concatenated adapter. Subclasses can put their own adapters ahead of it in
 * onListBinding. After each load the list scrolls to the index Event.findCurrentEventIndex
 * reports, except for a load triggered by reloadData, which keeps the position. Bus events either
 * redraw the rows or reload the data.
 */
package app.screens2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import adapters.EventCursorAdapter;

import app.engagement.EventFavorites;
import app.events.FavoriteGroup;
import app.res2.ResIdsSecond;
import app.sync.SyncConfig;
import app.util.SqlCursorLoader;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeResources;

import io.Subscribe;

import concat.ConcatAdapter;

public class ItemListFragment extends EmptyStateListFragment
{
    /**
     * Cleared by reloadData for exactly one load, then set back by onLoadFinished, so only
     * data-change reloads skip the scroll.
     */
    protected boolean adjustScroll = true;

    @Override
    protected void setupListView()
    {
        // Setup
        super.setupListView();

        // Runs before adapter2 is added, so anything a subclass adds to the concat adapter here is
        // placed ahead of the event rows.
        onListBinding(adapter);

        // Create the adapter
        adapter2 = ProductCore.getInstance().
                createCursorViewAdapter(getActivity(),
                        null, itemClickListener);
        ((EventCursorAdapter) adapter2).setGroupByTime(true);
        ((EventCursorAdapter) adapter2).setCondensedTime(false);

        // Attach the adapter
        adapter.addAdapter(adapter2);

        getListView().setDivider(null);

        initLoader();
    }

    @Override
    public Drawable getEmptyIcon()
    {
        return ThemeResources.DrawableBuilder.create(getThemeContext())
                .withResource(ResIdsSecond.listPlaceholder).build();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        super.onLoadFinished(loader, data);

        // Adjust the scroll position
        if (adjustScroll)
        {
            int position = Event.findCurrentEventIndex(data);
            // Shifts the cursor index by the rows the list shows besides adapter2's own; for
            // example, index 5 with 8 rows in total and 6 from adapter2 selects row 7.
            int newPosition = position + getListView().getAdapter().getCount() - adapter2.getCount();
            getListView().setSelection(newPosition);
        }
        else
        {
            // Adjust the scroll again on the next load
            adjustScroll = true;
        }
    }

    @Override
    protected SqlCursorLoader createLoader()
    {
        // The "type" string array from the arguments selects which favorite events the loader
        // returns.
        String[] filters = getArguments().getStringArray("type");

        // Get events of the given types
        return EventFavorites.
                getFavoriteEvents(Controller.getAppContext(), filters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Subscribe
    public void onRegistrationStateChanged(SyncConfig event)
    {
        // Redraws the existing rows without reloading the cursor.
        adapter2.notifyDataSetChanged();
    }

    @Subscribe
    public void onStatusChange(FavoriteGroup event)
    {
        reloadData();
    }

    /**
     * Called when the data is changed; the next load keeps the scroll position
     */
    @Override
    protected void reloadData()
    {
        // Set before the reload so the onLoadFinished it triggers leaves the scroll position
        // alone.
        adjustScroll = false;
        super.reloadData();
    }

    /**
     * Handles list binding
     *
     * @param list The list
     */
    protected void onListBinding(ConcatAdapter list)
    {

    }

    /**
     * Show an event when clicked
     */
    protected View.OnClickListener itemClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ListView list = getListView();

                    // Ids of zero or below, or a missing list, are ignored.
                    long id = EventCursorAdapter.tagToId(view);

                    if (id > 0 && list != null)
                    {
                        selectedIndex = list.getPositionForView(view);
                        // Header rows are subtracted so selectedIndex counts from the first
                        // adapter row.
                        selectedIndex -= list.getHeaderViewsCount();

                        // Load event by id
                        new Event(id).submitLoad();
                    }
                }
            };
}
