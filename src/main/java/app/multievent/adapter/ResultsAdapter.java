/*
 * RecyclerView adapter for search results that mixes section titles with event rows. The search
 * type given at construction fixes one row layout for every event: "tile" uses the icon layout,
 * "tile_overlay" the list layout, and "list" or any other type the tile layout. getItemViewType
 * maps each item to that type or to TYPE_TITLE. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder binds only when the holder and item kinds agree. Section lookups go to an
 * optional indexer.
 */
package app.multievent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import app.event2.EventViewModel;
import search.EventSelectionListener;
import app.event2.SearchResult;
import app.items.TextItem;
import app.res2.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionIndexer {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM_BIG = 1;
    private static final int TYPE_ITEM_MEDIUM = 2;
    private static final int TYPE_ITEM_SMALL = 3;

    /**
     * Fixed at construction; every EventViewModel row uses this type.
     */
    private final int itemViewType;
    private final EventSelectionListener listener;

    /**
     * Starts empty. setItems replaces the list and appendItems adds to it.
     */
    private List<SearchResult> items = new ArrayList<>();
    private SectionIndexer sectionIndexer;

    public ResultsAdapter(String searchType, EventSelectionListener listener) {
        this.listener = listener;

        // searchType must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (searchType) {
            case "tile":
                itemViewType = TYPE_ITEM_MEDIUM;
                break;
            case "tile_overlay":
                itemViewType = TYPE_ITEM_SMALL;
                break;
            case "list":
                itemViewType = TYPE_ITEM_BIG;
                break;
            default:
                itemViewType = TYPE_ITEM_BIG;
        }
    }

    public void appendItems(List<SearchResult> results) {
        // Notifies only the new range. E.g. 10 items plus 5 results notifies the 5 positions from
        // 10.
        int start = items.size();
        items.addAll(results);
        notifyItemRangeInserted(start, results.size());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final SearchResult item = items.get(position);

        // A pairing that fits neither branch, such as an unknown SearchResult type in a tile
        // holder, is left unbound.
        if (holder instanceof BaseItemViewHolder && item instanceof EventViewModel) {
            ((BaseItemViewHolder) holder).bind((EventViewModel) item);
        } else if (holder instanceof TextViewHolder && item instanceof TextItem) {
            ((TextViewHolder) holder).bindText((TextItem) item);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_TITLE: {
                final View view = inflater.inflate(LayoutRes.item_result_title, parent, false);
                return new TextViewHolder(view);
            }
            case TYPE_ITEM_BIG: {
                final View view = inflater.inflate(LayoutRes.item_result_tile, parent, false);
                return new TileViewHolder(view, listener);
            }
            case TYPE_ITEM_MEDIUM: {
                final View view = inflater.inflate(LayoutRes.item_result_icon, parent, false);
                return new IconViewHolder(view, listener);
            }
            case TYPE_ITEM_SMALL: {
                final View view = inflater.inflate(LayoutRes.item_result_list, parent, false);
                return new ListItemViewHolder(view, listener);
            }
            default: {
                final View view = inflater.inflate(LayoutRes.item_result_tile, parent, false);
                return new TileViewHolder(view, listener);
            }
        }
    }

    public void setItems(List<SearchResult> searchResults) {
        // Keeps the caller's list itself, so later appendItems calls add to that same list.
        this.items = searchResults;
        notifyDataSetChanged();
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        // No notify; the indexer is read on each section call.
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        final SearchResult item = items.get(position);
        if (item instanceof EventViewModel) {
            return itemViewType;
        } else if (item instanceof TextItem) {
            return TYPE_TITLE;
        }

        // Any other SearchResult type gets 1, TYPE_ITEM_BIG, so it gets a tile holder but
        // onBindViewHolder skips it.
        return 1;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without an indexer, every section maps to position 0.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        // A new empty array when there is no indexer, so the result is never null.
        final Object[] empty = new Object[0];
        return sectionIndexer != null ? sectionIndexer.getSections() : empty;
    }
}
