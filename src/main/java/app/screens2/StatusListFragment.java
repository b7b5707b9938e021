package app.screens2;

import adapters.VenueListAdapter;
import app.engagement.VenueSyncStore;
import app.events.FavoriteGroup;
import app.util.SqlCursorLoader;

import io.Subscribe;

public class StatusListFragment extends EmptyStateListFragment {

    @Override
    protected void setupListView() {
        super.setupListView();
        // The venue adapter is added to the shared ListItemAdapter made by the parent class, and is the row adapter.
        adapter2 = new VenueListAdapter(this);
        adapter.addAdapter(adapter2);
        // The list stays hidden until data loads.
        setListShown(false);
        initLoader();
    }

    @Override
    protected SqlCursorLoader createLoader() {
        // The arguments must be present; the "type" array is passed to the loader as its selection
        // arguments.
        String[] args = getArguments().getStringArray("type");
        String table = VenueSyncStore.getTableName();
        return VenueSyncStore.createCursorLoader(getActivity(), table, args);
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    /**
     * Any status change reloads the whole list.
     */
    @Subscribe
    public void onStatusChange(FavoriteGroup group) {
        reloadData();
    }
}
