/*
 * Presenter contract for the recommendations screen: a reloadable bottom-bar host with a
 * selection-mode callback.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import app.ui.details.BottomBarHost;

public interface RecommendationsView extends BottomBarHost {

    void reload();

    interface SelectionListener {

        void onSelectionChanged(boolean isMultiSelectMode);
    }

}
