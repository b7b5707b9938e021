/*
 * Hosts an ad list view and fills its empty state with an icon, title and message that subclasses
 * can override through the three getters. The list view is found in onViewCreated, started in
 * onStart and stopped in onStop, and the fragment is on the event bus for the same span, leaving
 * it before the list stops.
 */
package app.screens2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.bus.EventBus;

import app.events.Nav;

import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;

import app.util.AppUtil;

public class AdListFragment extends BaseFragment {

	/**
	 * Uses the navigation's ad page when it has text; with no navigation or a blank page it
	 * returns "favorites".
	 */
	protected String getListType() {
		Nav nav = getStatusHolder();
		if (nav != null) {
			String type = nav.getAdPage();
			if (AppUtil.hasText(type)) {
				return type;
			}
		}
		return "favorites";
	}

	protected AzimovAdListView adList;

	public Drawable getEmptyIcon() {
		return ThemeResources.DrawableBuilder.create(getActivity()).withResource(ResIdsSecond.empty_list_icon).build();
	}

	public String getEmptyTitle() {
		return getString(StringRes.empty_list_title);
	}

	public String getEmptyMessage() {
		return getString(StringRes.empty_list_message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.fragment_ad_list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// adList is only assigned in onViewCreated, so it stays null when no view was created.
		if (adList != null) {
			adList.start();
		}
		EventBus.register(this);
	}

	@Override
	public void onStop() {
		EventBus.unregister(this);
		if (adList != null) {
			adList.stop();
		}
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adList = (AzimovAdListView) view.findViewById(ResourceIds.ad_list);

		// The empty view lives inside the ad list layout, so it is looked up from adList rather
		// than the fragment root.
		EmptyView emptyView = (EmptyView) adList.findViewById(ResourceIds.empty_view);
		EmptyView.Builder.of(emptyView).message(getEmptyMessage())
				.title(getEmptyTitle()).icon(getEmptyIcon()).build();
		adList.setEmptyView(emptyView);
		adList.setEmptyState(0);
		adList.setEmptyViewVisible(true);
	}
}
