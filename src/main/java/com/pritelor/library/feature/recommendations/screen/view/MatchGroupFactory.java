/*
 * Hands out MatchGroupRow views for a list, reusing a recycled row when possible. It keeps the
 * row's narrow or wide mode in step with the current wideLayout flag, which setWideLayout changes
 * for later calls.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.View;

public class MatchGroupFactory {
    private final RecommendationCellFactory tileFactory;
    private boolean wideLayout;

    public MatchGroupFactory(RecommendationCellFactory tileFactory, boolean wideLayout) {
        this.tileFactory = tileFactory;
        this.wideLayout = wideLayout;
    }

    /**
     * Reuses convertView only when it is already a MatchGroupRow; any other view, including null,
     * yields a new row built in the current mode.
     */
    public MatchGroupRow obtainGroupView(Context context, View convertView) {
        MatchGroupRow row;
        if (convertView instanceof MatchGroupRow) {
            row = (MatchGroupRow) convertView;
            // applyLayoutMode records the mode with the weight sum, so isWideLayout reports it.
            if (wideLayout != row.isWideLayout()) {
                row.applyLayoutMode(wideLayout);
            }
        } else {
            row = new MatchGroupRow(context, this.tileFactory, wideLayout);
        }
        return row;
    }

    public void setWideLayout(boolean showSidePane) {
        this.wideLayout = showSidePane;
    }
}
