/*
 * Horizontal row that lays out one MatchGroup's tiles side by side. setGroup and the listener
 * setters must run before populateTiles, which recycles the existing tiles through the cell
 * factory and adds a fresh tile for each cell. Tile widths come from layout weights measured
 * against the row's weight sum.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import match.viewmodel.CellItem;
import match.viewmodel.MatchGroup;

public class MatchGroupRow extends LinearLayout {
    private final RecommendationCellFactory tileFactory;
    private boolean wideLayout;
    private MatchGroup group;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private BaseMatchTile.OnRatingClickListener ratingClickListener;

    public MatchGroupRow(Context context, RecommendationCellFactory tileFactory, boolean wideLayout) {
        super(context);
        this.tileFactory = tileFactory;
        this.wideLayout = wideLayout;
        applyLayoutMode(wideLayout);
    }

    private BaseMatchTile createTile(CellItem viewModel) {
        return tileFactory.getCell(viewModel);
    }

    /**
     * Needs setGroup first, since a null group throws here. Each tile gets width 0 and weight
     * equal to its span. In narrow mode (weight sum 2), a span-1 tile takes half the row and a
     * span-2 tile the whole row. In wide mode (weight sum 4), a span-1 tile takes a quarter.
     */
    public void populateTiles() {
        tileFactory.recycleCells(this);
        for(int i = 0; i < group.getCellCount(); i++) {
            CellItem viewModel = group.getCell(i);
            BaseMatchTile tile = createTile(viewModel);
            tile.setOnLongClickListener(itemLongClickListener);
            tile.setOnClickListener(itemClickListener);
            tile.setOnRatingClickListener(ratingClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = viewModel.getSpan();
            tile.setLayoutParams(params);
            addView(tile);
        }
    }

    /**
     * Assumes every child is a BaseMatchTile; any other child makes this cast throw.
     */
    @Override
    public BaseMatchTile getChildAt(int index) {
        return (BaseMatchTile) super.getChildAt(index);
    }

    /**
     * The weight sum is 4 in wide mode and 2 otherwise, so the same tile spans cover twice as many
     * slots in wide mode.
     */
    public void applyLayoutMode(boolean showSidePane) {
        wideLayout = showSidePane;
        if (showSidePane) {
            setWeightSum(4);
        } else {
            setWeightSum(2);
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.START);
    }

    public boolean isWideLayout() {
        return wideLayout;
    }

    public void setGroup(MatchGroup group) {
        this.group = group;
    }

    public void setItemClick(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClick(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setOnRatingClickListener(BaseMatchTile.OnRatingClickListener listener) {
        ratingClickListener = listener;
    }
}
