/*
 * Searches venues for the query and lists them unsectioned, and tapping a row loads that venue
 * through openVenueFromTag. Loader id 300 links startLoader, createLoader and both loader
 * callbacks, which swap cursors into the adapter built by createAdapter. Result counts are logged
 * as "venue", and the subtypes that narrow the search come from the navigation in the fragment
 * arguments.
 */
package app.search;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.SearchQueryFactory;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.Venue;

import adapters.RowAdapter;
import adapters.VenueListAdapter;
import app.config.SemanticStrings;
import app.util.NavigationBundle;
import app.util.SqlCursorLoader;

public class VenueSearchFragment extends BaseSearchFragment {
	private VenueListAdapter venueAdapter = null;

	private static void openVenueFromTag(View view) {
		// The tag must be a Long venue id or null, and rows without one are ignored.
		Long venueId = (Long) view.getTag();
		if (venueId != null) {
			new Venue(venueId).submitLoad();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (venueAdapter != null && loader.getId() == 300) {
			venueAdapter.swapCursor(null);
		}
	}

	@Override
	protected SqlCursorLoader createLoader(int id, String query) {
		// An empty query gets an empty loader instead of a search.
		if (TextUtils.isEmpty(query)) {
			return SqlCursorLoader.createEmpty(getHostContext());
		}

		if (id == 300) {
      var nav = NavigationBundle.getNavigation(getArguments());
			return SearchQueryFactory.buildFilteredVenueCursor(getActivity(), "", "", query, true, nav.getSubTypes());
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Results for a detached fragment are dropped, and the count is logged for any non-null
		// cursor.
		if (isAdded() && cursor != null) {
			if (loader.getId() == 300) {
				venueAdapter.setLimited(false);
				venueAdapter.swapCursor(cursor);
			}

			logResultCount("venue", cursor.getCount());
		}
	}

	@Override
	protected void startLoader(Bundle bundle) {
		// restartLoader replaces any loader under id 300, so each new query drops the previous
		// results.
		LoaderManager.getInstance(this).restartLoader(300, bundle, this);
	}

	@Override
	protected RowAdapter createAdapter() {
		venueAdapter = new VenueListAdapter(this, VenueSearchFragment::openVenueFromTag);
		venueAdapter.setSectionsEnabled(false);
		return venueAdapter;
	}

	@Override
	public Drawable getEmptyDrawable() {
		return ThemeResources.getDrawable("search_empty_venue_image", true);
	}

	@Override
	public String getEmptyTitle() {
		return SemanticStrings.getSearchEmptyVenueSubtitle();
	}

	@Override
	public String getEmptySubtitle() {
		return SemanticStrings.getSearchEmptyVenueTitle();
	}
}
