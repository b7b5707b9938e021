/*
 * Tile whose content is a layout inflated into itself, with binding delegated to a
 * RecommendationCardBinder built from the tile, its item, the activity and the screen.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import recommendations.RecommendationLayouts;

public class InflatedMatchTile extends BaseMatchTile {
    public InflatedMatchTile(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(RecommendationLayouts.inflatedTileLayout, this, true);
    }

    @Override
    protected void bindData(Activity activity) {
        new RecommendationCardBinder(this, match, activity, screen).bind();
    }
}
