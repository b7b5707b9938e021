/*
 * Base for sections that render every row of a cursor-backed RowAdapter into a plain vertical
 * LinearLayout. createContentView builds the container, asks the subclass for its adapter and
 * starts the loader. When the load finishes, the cursor is swapped into the adapter and every row
 * view is rebuilt. The section counts as visible when the adapter has rows or a subclass supplies
 * a footer view. Subclasses supply createAdapter and onCreateLoader, and may return null from
 * createAdapter, which every method here tolerates.
 */
package app.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import adapters.RowAdapter;
import app.ui.details.ContentItem.ItemState;
import app.ui.details.ScreenHost;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

/**
 * Section for a session screen
 */
public abstract class AdapterSection extends DetailsSection {

    /**
     * The adapter for rendering the form items
     */
    protected RowAdapter adapter;

    /**
     * Container with the items
     */
    private LinearLayout container;

    /**
     * Constructor
     *
     * @param cr   The cursor
     * @param host The host
     * @param data The data
     */
    public AdapterSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }


    /**
     * Create the adapter
     *
     * @return The adapter, or null
     */
    protected abstract RowAdapter createAdapter();

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Detaches the cursor from the adapter so the old cursor is not read after the loader
        // resets.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Refresh items
     */
    protected void refreshItems() {
        // Remove all views
        container.removeAllViews();

        // The adapter null check sits in the loop condition, so a missing adapter just leaves the
        // container empty. Each row is inflated fresh with no recycled view, because the previous
        // views were all removed.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, container);
            container.addView(v);
        }
    }

    /**
     * Refresh the container
     */
    @Override
    public void refresh() {

        // The container is null until createContentView has run, so an early refresh only notifies
        // the status listener.
        if (container != null) {
            refreshItems();
        }

        notifyStatusListener();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Prefers the activity from the weak reference and falls back to the application context
        // once the activity has gone.
        Context ctx = activityRef.get();
        if (ctx == null) {
            ctx = Controller.getAppContext();
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        container = new LinearLayout(ctx);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);

        // The adapter must exist before the loader starts, so that onLoadFinished has somewhere to
        // put the cursor.
        adapter = createAdapter();

        if (shouldLoad()) {
            startLoader();
        }

        return container;
    }

    @Override
    public ItemState getStatus() {
        ItemState state = ItemState.HIDDEN;

        // A section with zero rows still shows if it has a footer. With no adapter it always stays
        // hidden.
        if (adapter != null && (adapter.getCount() > 0 || getFooterView() != null)) {
            state = ItemState.VISIBLE;
        }
        return state;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Visibility is updated after the swap, because getStatus depends on the new row count.
        if (adapter != null) {
            adapter.swapCursor(data);
            updateVisibility();
            refresh();
        }
    }

    @Override
    protected boolean showsBorder() {
        return true;
    }

    /**
     * Whether the section starts its loader when its view is created.
     */
    public boolean shouldLoad() {
        return true;
    }

    protected View getFooterView() {
        return null;
    }
}
