/*
 * Searches attendees for the query and lists the matches, and tapping a row refreshes that
 * attendee's model. Loader id 400 links startLoader, createLoader, onLoadFinished and
 * onLoaderReset, which move cursors into and out of the adapter built by createAdapter. The
 * subtypes that narrow the search come from the navigation stored in the fragment arguments.
 */
package app.search;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import adapters.AttendeeCursorAdapter;
import adapters.RowAdapter;
import app.config.SemanticStrings;
import app.util.NavigationBundle;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeResources;

public class AttendeeSearchFragment extends BaseSearchFragment {

	private AttendeeCursorAdapter attendeeAdapter;

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (attendeeAdapter != null && loader.getId() == 400) {
			attendeeAdapter.swapCursor(null);
		}
	}

	@Override
	protected SqlCursorLoader createLoader(int id, String query) {
		// An empty query gets an empty loader instead of a database search.
		if (TextUtils.isEmpty(query)) {
			return SqlCursorLoader.createEmpty(getHostContext());
		}

		if (id == 400) {
      var nav = NavigationBundle.getNavigation(getArguments());
			return Attendee.searchAttendees(getContext(), query, nav.getSubTypes());
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Results that arrive after the fragment is detached are dropped, and a count is logged
		// for any non-null cursor, whatever its loader id.
		if (isAdded() && cursor != null) {
			if (loader.getId() == 400) {
				attendeeAdapter.setLimited(false);
				attendeeAdapter.swapCursor(cursor);
			}

			logResultCount("attendee", cursor.getCount());
		}
	}

	@Override
	protected void startLoader(Bundle bundle) {
		// restartLoader discards any loader already running under id 400, so each new query
		// replaces the results of the last one.
		LoaderManager.getInstance(this).restartLoader(400, bundle, this);
	}

	@Override
	protected RowAdapter createAdapter() {
		attendeeAdapter = new AttendeeCursorAdapter(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each row carries its attendee id as a Long tag or none at all, and rows without
				// a tag are ignored.
				Long attendeeId = (Long) view.getTag();
				if (attendeeId != null) {
					ReplaceInfoUtil.refreshModel(new Attendee(attendeeId));
				}
			}
		});

		return attendeeAdapter;
	}

	@Override
	public Drawable getEmptyDrawable() {
		return ThemeResources.getDrawable("search_empty_attendee_image", true);
	}

	@Override
	public String getEmptyTitle() {
		return SemanticStrings.getSearchEmptyAttendeeSubtitle();
	}

	@Override
	public String getEmptySubtitle() {
		return SemanticStrings.getSearchEmptyAttendeeTitle();
	}
}
