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

/**
 * Favorite events list grouped by time that scrolls to the current event after each load unless
 * the data just changed.
 */
public class ItemListFragment extends CursorListFragment
{
    protected boolean adjustScroll = true;

    @Override
    public void setupList()
    {
        // Setup
        super.setupList();

        onListBinding(listHolder);

        // Create the adapter
        adapter = ProductCore.getInstance().
                createCursorViewAdapter(getActivity(),
                        null, itemClickListener);
        ((EventCursorAdapter) adapter).setGroupByTime(true);
        ((EventCursorAdapter) adapter).setCondensedTime(false);

        // Attach the adapter
        listHolder.addAdapter(adapter);

        setSeparatorVisible(false);

        onListReady();
    }

    @Override
    public Drawable getPlaceholder()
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
            // Shifts by rows the list adds beyond the adapter, e.g. headers: index 5 with 7 list
            // rows and 6 adapter rows gives 6.
            int newPosition = position + getListView().getAdapter().getCount() - adapter.getCount();
            scrollToPosition(newPosition);
        }
        else
        {
            // Adjust the scroll again on the next load
            adjustScroll = true;
        }
    }

    @Override
    protected SqlCursorLoader createDataSource()
    {
        // Requires a "type" string array argument; no arguments throws here.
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
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onStatusChange(FavoriteGroup event)
    {
        onDataChanged();
    }

    /**
     * Called when the data is changed; the next load keeps the scroll position
     */
    @Override
    protected void onDataChanged()
    {
        adjustScroll = false;
        super.onDataChanged();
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

                    long id = EventCursorAdapter.tagToId(view);

                    // Only positive ids are opened; the stored position excludes header rows.
                    if (id > 0 && list != null)
                    {
                        selectedPosition = list.getPositionForView(view);
                        selectedPosition -= list.getHeaderViewsCount();

                        // Load event by id
                        new Event(id).submitLoad();
                    }
                }
            };
}
