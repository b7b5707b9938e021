/*
 * Gives each RecyclerView item offsets that split a fixed spacing across grid columns, so the gaps
 * between neighbours add up to the full spacing. Column, span width and row come from the
 * GridLayoutManager's SpanSizeLookup when one is set, and otherwise from the adapter position and
 * spanCount.
 */
package app.viewholder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recyclerview spacing
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    // span
    private int spanCount;

    // spacing
    private int spacing;

    // include edge
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Items with no adapter position, such as ones being removed, leave outRect as it is.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanSize = 1;
        // Fallback for other layout managers, where every item is one span wide, e.g. position 7
        // with 3 spans is column 1, row 2.
        int column = position % spanCount; // item column
        int groups = (int)Math.floor(position / spanCount);

        // if layout manager is grid layout manager
        if(layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();

            // the span size
            spanSize = spanSizeLookup.getSpanSize(position);

            // the column
            column = spanSizeLookup.getSpanIndex(position, spanCount);

            // the group
            groups = spanSizeLookup.getSpanGroupIndex(position, spanCount);
        }

        // the first item spans the full width without side spacing
        if (includeEdge) {
            if(position == 0) {
                outRect.top = 0;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = spacing;
                return;
            }
        }

        // With spacing 12 and 3 spans, column 0 gets left 12 and right 4, column 1 gets 8 and 8,
        // and column 2 gets 4 and 12. Each inner gap is then 4+8=12, and both outer edges get 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column+spanSize) * spacing / spanCount;

        // Only the first row gets a top offset; later rows rely on the bottom offset of the row
        // above.
        if( groups == 0) {
            outRect.top = spacing;
        }

        outRect.bottom = spacing; // item bottom
    }
}
