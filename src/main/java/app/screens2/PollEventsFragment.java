/*
 * Lists events that have polls for one status. On create it restores saved event ids, then asks
 * ShareHelper for status serials, keeps those that resolve to an Event, and on the UI thread
 * stores their ids and reloads. The loader queries those events by start time, or yields an empty
 * loader while no ids are known. The ids are written to saved state, so a recreated fragment shows
 * them before the fetch returns.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;
import com.selbero.azimov.model.DetailsTab;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventQuery;

import app.ui.details.ValueCallback2;

import java.util.ArrayList;

import app.events.Nav;

import app.sync.ShareHelper;

import app.util.AppUtil;
import app.util.ArrayUtils;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

public class PollEventsFragment extends SessionListFragment {

	private ArrayList<Long> pollEventIds = new ArrayList<Long>();

	private void loadPollEvents() {
		ShareHelper.getInstance().fetchStatusSerials(getStatusFilter(),
				new ValueCallback2<ArrayList<String>>() {

					@Override
					public void onValue(Boolean success, ArrayList<String> value) {
						// Built fresh before the success check, so a failed or null result empties the
						// list rather than keeping stale ids.
						final ArrayList<Long> ids = new ArrayList<Long>();
						if (success != null && success && value != null) {
							for (String serial : value) {
								DataObject item = ShareHelper
										.getBySerial(serial);
								if (item instanceof Event) {
									ids.add(item.getSerial());
								}
							}

						}
						// The callback may arrive off the main thread; the ids are swapped in and
						// reload is posted on the UI thread so the loader restarts there.
						AppUtil.runOnUiThread(() -> {
							pollEventIds = ids;
							reload();
						});
					}
				});
	}

	/**
	 * Takes the "status" parameter, else a last path segment such as "status=closed", giving
	 * "closed"; with neither it returns "open".
	 */
	private String getStatusFilter() {
		Nav nav = getStatusHolder();
		String excl = nav.getParam("status");
		if (TextUtils.isEmpty(excl)) {
			// fall back to a "status=..." last path segment
			String last = nav.toUri().getLastPathSegment();
			if (last.startsWith("status=")){
				excl = nav.toUri().getLastPathSegment().substring("status=".length());
			}
		}
		if (TextUtils.isEmpty(excl)) {
			excl = "open";
		}
		return excl;
	}
	
	/**
	 * Left empty so this list shows no header.
	 */
	@Override
	protected void loadHeader() {
	}



	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		// With no ids there is nothing to match, so an empty loader is returned instead of an
		// event query.
		if (pollEventIds.isEmpty()) {
			return SqlCursorLoader.createEmpty(getHostContext());
		}
		return new EventQuery().setEventIds(pollEventIds)
				.setOrderBy("event.time_start")
				.setIncludeChildren(true).createLoader();
	}

	@Override
	protected void onItemClick(long id) {
		Event event = new Event(id);
		Nav data = new Nav(event);
		// Opens the event's details on the tab chosen for the live polls display style, handed to
		// ReplaceInfoUtil.post.
		data.setTab(Long.toString(DetailsTab.findTabIdForStyle(event,
				DetailsDisplayQuery.DisplayStyle.SESSION_LIVE_POLLS)));
		ReplaceInfoUtil.post(data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add saved state
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("ARG_SERIALS_EVENTS_WITH_POLL")) {
			pollEventIds = ArrayUtils.toLongList(savedInstanceState
					.getLongArray("ARG_SERIALS_EVENTS_WITH_POLL"));
		}

		// load ids
		loadPollEvents();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored as a long array under the key that onCreate reads back.
		outState.putLongArray("ARG_SERIALS_EVENTS_WITH_POLL",
				ArrayUtils.toLongArray(pollEventIds));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected Boolean getSortAscending() {
		// Reports a descending sort to the base list.
		return false;
	}
	
}
