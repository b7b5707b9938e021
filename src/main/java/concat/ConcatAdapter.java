/*
 * Joins list adapters end to end so one list shows them in turn, and addView wraps a single view
 * in a one-item ViewAdapter so that it is handled like any other piece. Each call that takes a
 * position walks the pieces in order, subtracting each piece's count until the position falls
 * inside one, and then asks that piece with the local position. View types are numbered the same
 * way: each piece gets a range that starts after the type counts of the pieces before it. One
 * shared observer passes any piece's changes on to this adapter's own observers.
 */
package concat;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows list adapters and single views one after another in one list. A single view added
 * without saying is not clickable.
 */
public class ConcatAdapter extends BaseAdapter {

    /**
     * Pieces in display order; the running sum of their counts decides which piece owns a
     * position.
     */
    private final List<ListAdapter> pieces = new ArrayList<>();

    /**
     * The same observer is registered on every added piece, so a change in any one piece refreshes
     * the whole list.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        addAdapter(new ViewAdapter(view, enabled));
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example: with pieces of counts 2 and 3, position 3 is not below 2, so it becomes 1 and
        // the second piece's item 1 is returned; a position past the end gives null.
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getItem(position);
            }
            position -= piece.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getItemId(position);
            }
            position -= piece.getCount();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getView(position, convertView, parent);
            }
            position -= piece.getCount();
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // With no pieces the sum is 0, but ListView needs at least one view type.
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                int type = piece.getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted; others are
                // offset, so if the first piece has 2 types, the second piece's type 0 becomes 2.
                return type < 0 ? type : typeOffset + type;
            }
            position -= piece.getCount();
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, so disabled single views
        // are not clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.isEnabled(position);
            }
            position -= piece.getCount();
        }
        return false;
    }

    /**
     * One view as a piece of the list.
     */
    private static class ViewAdapter extends BaseAdapter {
        private final View view;
        private final boolean enabled;

        ViewAdapter(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            // Exactly one row; BaseAdapter's defaults give it one view type, type 0.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same view instance is returned every time, and convertView is ignored.
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }
    }
}
