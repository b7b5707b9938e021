package app.ui.details;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Keyed list of content items: positions map to keys and views, items are replaced, cleared or
 * removed by key, and one position can be selected.
 */
public interface ListHost {
    void setItems(List<ContentItem> items);

    void clearItems();

    int indexOfKey(String key);

    void removeKey(String key);

    View createView(Context context, int position, int type, BooleanCallback callback);

    View getItemView(int position);

    String getKey(int position);

    int getCount();

    void select(int position);
}
