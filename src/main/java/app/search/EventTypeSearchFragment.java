/*
 * Searches event types for the query and lists them unsectioned, and tapping a row loads that
 * event type. createLoader builds a list of display types to leave out of the search from the
 * sync-token state and the voting settings. It passes that list to the query along with the
 * navigation subtypes. Loader id 200 links startLoader, createLoader and both loader callbacks,
 * and result counts are logged as "entity".
 */
package app.search;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.SearchQueryFactory;
import com.selbero.azimov.model.ThemeResources;

import adapters.IndexWithSubtitlesAdapter;
import adapters.RowAdapter;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.sync.AttendeeApi;
import app.util.NavigationBundle;
import app.util.SqlCursorLoader;
import app.voting.VotingConfig;

import java.util.Arrays;

public class EventTypeSearchFragment extends BaseSearchFragment {
	private IndexWithSubtitlesAdapter eventTypeAdapter = null;

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (eventTypeAdapter != null && loader.getId() == 200) {
			eventTypeAdapter.swapCursor(null);
		}
	}

	@Override
	protected SqlCursorLoader createLoader(int id, String query) {
		if (TextUtils.isEmpty(query)) {
			return SqlCursorLoader.createEmpty(getHostContext());
		}

		if (id == 200) {

			String[] excludedDisplayTypes = null;
			// Without a sync token, the configured logged-out exclusions apply. With a token, the
			// list stays null unless voting adds to it.
			if (!AttendeeApi.getInstance().hasSyncToken()) {
				excludedDisplayTypes = AppConfig.getExcludedIndexDisplayTypesNonLoggedIn();
			}

			VotingConfig votingConfig = new VotingConfig();
			// When voting categories are enabled, the voting category is added to any logged-out
			// exclusions.
			if (votingConfig.isCategoryEnabled()) {
				if (excludedDisplayTypes == null) {
					excludedDisplayTypes = new String[] { votingConfig.getCategoryId() };
				} else {
					// Arrays.copyOf makes a new array one slot longer, so the configured array
					// itself is left unchanged. For example, ["x", "y"] with category "c" becomes
					// ["x", "y", "c"], while a null list becomes just ["c"].
					excludedDisplayTypes = Arrays.copyOf(excludedDisplayTypes, excludedDisplayTypes.length + 1);
					excludedDisplayTypes[excludedDisplayTypes.length - 1] = votingConfig.getCategoryId();
				}
			}

      var nav = NavigationBundle.getNavigation(getArguments());
			return SearchQueryFactory.buildEventTypeCursor(getActivity(), query, -1L, null, excludedDisplayTypes,
					nav.getSubTypes());

		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Results for a detached fragment are dropped, and the count is logged for any non-null
		// cursor, regardless of loader id.
		if (isAdded() && cursor != null) {
			if (loader.getId() == 200) {
				eventTypeAdapter.setHeaderMode(false);
				eventTypeAdapter.setLimited(false);
				eventTypeAdapter.swapCursor(cursor);
			}

			logResultCount("entity", cursor.getCount());
		}
	}

	@Override
	protected void startLoader(Bundle bundle) {
		LoaderManager.getInstance(this).restartLoader(200, bundle, this);
	}

	@Override
	protected RowAdapter createAdapter() {
		eventTypeAdapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag must be a Long event type id or null, and untagged rows are ignored.
				Long tag = (Long) view.getTag();

				if (tag != null) {
					new EventType(tag).submitLoad();
				}
			}
		});

		eventTypeAdapter.setSectionsEnabled(false);
		return eventTypeAdapter;
	}

	@Override
	public Drawable getEmptyDrawable() {
		return ThemeResources.getDrawable("search_empty_event_type_image", true);
	}

	@Override
	public String getEmptyTitle() {
		return SemanticStrings.getSearchEmptyEventTypeSubtitle();
	}

	@Override
	public String getEmptySubtitle() {
		return SemanticStrings.getSearchEmptyEventTypeTitle();
	}

}
