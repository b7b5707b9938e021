/*
 * Shows a profile header card at adapter position 0, followed by a grid of RowStyle tiles. Each
 * tile is built as an image tile or a plain tile according to the item's isImageTile flag. Every
 * position after the header maps to item index position minus one, and that mapping drives view
 * types, binding and span sizes alike. The caller has to set the lookup from getSpanSizeLookup on
 * its GridLayoutManager and pass that manager's span count here, so the header fills one full row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.details.RowStyle;

import app.viewholder.ImageTileViewHolder;
import app.viewholder.ProfileCardViewHolder;
import app.viewholder.ProfileTileViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity fragment;
    private final int spanCount;
    /**
     * Created once in the constructor, and it reads items and spanCount when called, so a list
     * passed to setItems later is used without building a new lookup.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private List<RowStyle> items = new ArrayList<>();

    public HeaderGridAdapter(FragmentActivity fragment, int spanCount) {
        this.fragment = fragment;
        this.spanSizeLookup = new HeaderSpanSizeLookup();
        this.spanCount = spanCount;
    }

    private View inflateView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * Image tiles refresh their title each time they reattach, because RecyclerView can reattach a
     * cached holder without calling onBindViewHolder again.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof ImageTileViewHolder) {
            ImageTileViewHolder itemHolder = (ImageTileViewHolder) holder;
            itemHolder.refreshTitle();
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /**
     * Keeps the given list reference and redraws every row. An empty list still leaves the header,
     * so the item count never drops below one.
     */
    public void setItems(List<RowStyle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the header, 1 is an image tile, and 0 is a plain tile.
        return position == 0 ? -1 : items.get(toItemPosition(position)).isImageTile() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder binds without any item, while tile holders get items.get(position -
        // 1), so position 1 shows the first item.
        if (holder instanceof ProfileCardViewHolder) {
            ((ProfileCardViewHolder) holder).bindProfile();
        } else if (holder instanceof ProfileTileViewHolder) {
            ((ProfileTileViewHolder) holder).bind(items.get(toItemPosition(position)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == -1 ? new ProfileCardViewHolder(fragment, inflateView(parent, ProfileCardViewHolder.LAYOUT_ID)) : viewType == 1 ? new ImageTileViewHolder(fragment, inflateView(parent, ImageTileViewHolder.IMAGE_LAYOUT_ID)) : new ProfileTileViewHolder(fragment, inflateView(parent, ProfileTileViewHolder.LAYOUT_ID));
    }

    // position 0 is the header, so items are shifted by one
    private int toItemPosition(int position) {
        return position - 1;
    }

    private class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // The header spans all columns, and an item's span is its column span, which
            // should not exceed spanCount.
            return position == 0 ? spanCount : items.get(toItemPosition(position)).getColumnSpan();
        }
    }
}
