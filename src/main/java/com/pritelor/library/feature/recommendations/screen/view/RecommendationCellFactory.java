/*
 * Creates match tiles for CellItems and reuses them through a pool keyed by the view type's
 * ordinal. getCell takes a pooled tile of the same type or builds a new one, then binds it to the
 * item every time. recycleCells returns each tile of a row to the pool under its current item's
 * type and then empties the row.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;

import app.events.Nav;

import match.viewmodel.CellItem;

import java.util.List;

import recommendations.ObjectTypeDTO;

public class RecommendationCellFactory {

    protected final Nav eventSource;
    protected final Activity activity;
    private final ViewPool<BaseMatchTile> cellPool = new ViewPool<>();
    protected final List<ObjectTypeDTO> items;


    public RecommendationCellFactory(Activity activity, Nav eventSource, String columnPlacement, List<ObjectTypeDTO> items) {
        this.activity = activity;
        this.eventSource = eventSource;
        this.items = items;
    }


    protected BaseMatchTile createCell(CellItem it) {
        BaseMatchTile res;
        switch (it.getViewType()) {
            case CELL:
                // The subtype comes from the first item only; it is null when the item list is
                // empty.
                String subtype = !items.isEmpty() ? items.get(0).getSubtype() : null;
                res = new MatchCellView(activity, subtype);
                break;
            case TILE:
                res = new MatchTileView(activity);
                break;
            case TAG:
                res = new InflatedMatchTile(activity);
                break;
            // Any view type other than CELL, TILE or TAG gets a static tile.
            default:
                res = new StaticMatchTile(activity);
        }
        return res;
    }

    public BaseMatchTile getCell(CellItem it) {
        // A pooled tile keeps the state of its last item, which the bind call below replaces.
        BaseMatchTile tile = cellPool.acquire(it.getViewType().ordinal());
        if (tile == null) {
            tile = createCell(it);
        }
        tile.bind(activity, eventSource, it);
        return tile;
    }

    public void recycleCells(MatchGroupRow mr) {
        if (mr == null) {
            return;
        }
        for (int i = 0; i < mr.getChildCount(); i++) {
            BaseMatchTile mt = mr.getChildAt(i);
            // The key uses the same ordinal getCell used, so the tile returns to the stack of its
            // own type.
            int ordinal = mt.getMatch().getViewType().ordinal();
            cellPool.release(ordinal, mt);
        }
        // Children are removed only after the loop, so the indices stay valid while the tiles are
        // pooled.
        mr.removeAllViews();
    }
}
