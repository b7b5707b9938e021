/*
 * Lists map regions in a dialog: restoreState titles the dialog, wraps a MapRegionAdapter in a
 * ConcatAdapter and starts loader 0, whose cursor from MapRegion.getMapRegionsList fills the
 * adapter in onLoadFinished; the click listener handed to the adapter dismisses the dialog.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import adapters.MapRegionAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import concat.ConcatAdapter;

import app.config.SemanticStrings;

import com.selbero.azimov.model.MapRegion;

public class CursorListFragment2 extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The adapter.
     */
    private MapRegionAdapter adapter;

    /**
     * Releases the cursor the loader is resetting; the null check covers a reset before
     * restoreState built the adapter.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only loader id 0 exists; any other id gets null.
        switch (i) {
            case 0:
                // return the loader
                return MapRegion.getMapRegionsList(getActivity());
        }

        return null;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // create and config the adapter
        ConcatAdapter builder = new ConcatAdapter();

        // set the title
        getDialog().setTitle(SemanticStrings.getMapsFloorplansList());

        builder.addAdapter(adapter = new MapRegionAdapter(
                getActivity(),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                }
        ));

        setListAdapter(builder);

        // kick off the loader
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Runs after restoreState created the adapter, since it starts the loader.
        adapter.swapCursor(cursor);

        // show list
        setLoaded(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setPadding takes raw pixels, so the 10 does not scale with screen density.
        getListView().setPadding(10, 10, 10, 10);

    }
}
