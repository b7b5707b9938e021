/*
 * Fragment for the recommendations screen: the presenter comes from the recommendation feature
 * API, and ads load into the list. The presenter is cast to RecommendationsView and reloaded on
 * every resume and after options change. Each resume also reports a secondary screen view for
 * tracking.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.controller.AdController;
import app.events.MatchesQualifier;
import app.screens.ScreenTracker;
import app.screens2.AdListFragment2;
import app.ui.details.BottomBarHost;

import com.pritelor.core.model.ProductCore;

import recommendation.tracking.RecommendationNavItem;
import recommendations2.RecommendationFeatureApi;

import app.model.types.FragmentMode;

public class RecommendationsFragment extends AdListFragment2 {

    private RecommendationFeatureApi featureApi;

    private void postRefreshEvent() {
        // Tracking is skipped when there is no status holder or the fragment is detached from a
        // context.
        if (getStatusHolder() == null || getContext() == null) {
            return;
        }
        ScreenTracker.trackSecondary(new RecommendationNavItem(getStatusHolder()));
    }

    @Override
    protected BottomBarHost createPresenter() {
        return featureApi.createScreen(this);
    }


    @Override
    protected void attachFloatingContainer(View container) {
        // The given view is not used; the presenter and ads share a new container
        RelativeLayout windowContainer = new RelativeLayout(getActivity());
        // The presenter and the ad list share this new container.
        presenter.attachTo(windowContainer);
        adList.addAdContainer(windowContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the superclass onCreate runs, so createPresenter has the API if it is
        // called during that call.
        featureApi = ProductCore.getInstance().getFeature(RecommendationFeatureApi.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RecommendationsView) presenter).reload();
        postRefreshEvent();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The ad unit comes from the status holder's ad page combined with the matches qualifier;
        // the ads load once the view exists.
        adList.setAdUnit(AdController.lowerOrDefault(getStatusHolder().getAdPage(), MatchesQualifier.getQualifier()));
        adList.loadAds();
    }

    @Override
    public void applyOptions(FragmentMode op) {
        super.applyOptions(op);
        if (presenter != null) {
            // The adapter is detached during the reload and attached again afterwards, so the list
            // picks up the presenter's current adapter.
            adList.setAdapter(null);
            ((RecommendationsView) presenter).reload();
            adList.setAdapter(presenter.getAdapter());
        }
    }


}
