package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import app.events.DateHeaderItem;
import app.events.EventFavoriteListItem;
import app.events.EventListItem;
import app.ui.details.RowDecorator;

/**
 * Thinly wraps an array adapter to support showing {@link RowDecorator} items.
 */
public class MixedItemAdapter extends ArrayAdapter<RowDecorator> {

    public MixedItemAdapter(Context context, int resource, List<RowDecorator> objects) {
        super(context, resource, objects);
    }

    /**
     * Types 0 to 3 are used; the value must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if(getItem(position) instanceof DateHeaderItem) {
            return 3;
        }
        else if(getItem(position) instanceof EventFavoriteListItem) {
            return 1;
        }
        else if (getItem(position) instanceof EventListItem) {
            return 2;
        }

        return 0;
    }

    /**
     * This is the total number of views we might see, and also the index used in
     * getItemViewType
     */
    @Override
    public int getViewTypeCount() {
        // Declares more types than getItemViewType returns; it only needs to exceed the highest
        // type used.
        return 20;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each item builds or reuses its own row, so convertView must come from an item of the
        // same view type.
        return getItem(position).decorate(convertView);
    }
}
