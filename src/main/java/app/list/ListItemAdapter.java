/*
 * RecyclerView adapter that shows TextItems in the text_list_item layout. Every bound row gets the
 * same click handler, which receives the clicked item's value.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.items.ItemClickHandler;
import app.items.TextItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.res2.LayoutRes;

public class ListItemAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    /**
     * Starts empty, so the item count is 0 until setItems is called.
     */
    private List<TextItem> items = Collections.EMPTY_LIST;

    private ItemClickHandler actionListener;

    public ListItemAdapter(ItemClickHandler actionListener) {
        super();
        this.actionListener = actionListener;
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        // Binding gives the row its item and the adapter-wide handler, so the handler set at
        // construction serves every row.
        holder.bind(items.get(position), actionListener);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. The parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(
                LayoutRes.text_list_item,
                parent,
                false);
        return new ListItemViewHolder(view);
    }

    public void setItems(Collection<TextItem> newItems) {
        // Copies the collection, so later changes to the caller's collection do not change what
        // the adapter holds.
        items = new ArrayList<>(newItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
}
