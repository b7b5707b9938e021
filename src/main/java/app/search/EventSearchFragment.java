/*
 * Searches events for the query and lists them in a condensed, unsectioned adapter that
 * ProductCore creates, and tapping a row loads that event. Loader id 100 links startLoader,
 * createLoader and both loader callbacks, and result counts are logged under the type "session".
 * The subtypes that narrow the search come from the navigation stored in the fragment arguments.
 */
package app.search;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.SearchQueryFactory;
import com.selbero.azimov.model.ThemeResources;

import adapters.EventCursorAdapter;
import adapters.RowAdapter;
import app.config.SemanticStrings;
import app.sync.SyncConfig;
import app.util.NavigationBundle;
import app.util.SqlCursorLoader;

public class EventSearchFragment extends BaseSearchFragment {

	private EventCursorAdapter eventAdapter = null;

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (eventAdapter != null && loader.getId() == 100) {
			eventAdapter.swapCursor(null);
		}
	}

	@Override
	protected SqlCursorLoader createLoader(int id, String query) {
		// An empty query gets an empty loader instead of a database search.
		if (TextUtils.isEmpty(query)) {
			return SqlCursorLoader.createEmpty(getHostContext());
		}

		if (id == 100) {
      var nav = NavigationBundle.getNavigation(getArguments());
			return SearchQueryFactory.buildEventCursor(getActivity(), query, -1L, null, nav.getSubTypes());
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Callbacks that arrive after the fragment is detached are ignored, and the count is
		// logged for any non-null cursor.
		if (isAdded() && cursor != null) {
			if (loader.getId() == 100) {
				eventAdapter.setLimited(false);
				eventAdapter.swapCursor(cursor);
			}

			logResultCount("session", cursor.getCount());
		}
	}

	@Override
	protected void startLoader(Bundle bundle) {
		// restartLoader replaces any loader already under id 100, so each new query discards the
		// previous results.
		LoaderManager.getInstance(this).restartLoader(100, bundle, this);
	}

	@Override
	protected RowAdapter createAdapter() {
		eventAdapter = ProductCore.getInstance().createCursorAdapter(getActivity(), null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// tagToId gives -1 when the row has no event id, and a tap on such a row does
				// nothing.
				long id = EventCursorAdapter.tagToId(view);
				if (id != -1) {
					new Event(id).submitLoad();
				}
			}
		});

		eventAdapter.setCondensedTime(true);
		eventAdapter.setSectionsEnabled(false);

		return eventAdapter;
	}

	@Override
	public Drawable getEmptyDrawable() {
		return ThemeResources.getDrawable("search_empty_event_image", true);
	}

	@Override
	public String getEmptyTitle() {
		return SemanticStrings.getSearchEmptyEventSubtitle();
	}

	@Override
	public String getEmptySubtitle() {
		return SemanticStrings.getSearchEmptyEventTitle();
	}

	/**
	 * The rows are redrawn when the registration state changes. This needs isTrackingEnabled
	 * to return true.
	 */
	@io.Subscribe
	public void onRegistrationStateChanged(SyncConfig event) {
		// The adapter is null until createAdapter runs during list setup, so an event that arrives
		// before then is skipped.
		if (eventAdapter != null) {
			eventAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean isTrackingEnabled() {
		return true;
	}
}
