/*
 * Shows the attendee favorites list. With no account it shows the empty state; otherwise it adds
 * an attendee cursor adapter whose rows open the tapped attendee. Its loader narrows the favorites
 * query by the "type" array in its arguments, and any FavoriteGroup event reloads the data.
 */
package app.screens2;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.model.Attendee;

import io.Subscribe;

import app.engagement.AttendeeFavorites;

import app.events.FavoriteGroup;

import app.sync.AttendeeApi;

import app.config.SemanticStrings;

import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import adapters.AttendeeCursorAdapter;

public class AttendeeListFragment2 extends EmptyStateListFragment {
	
	@Override
	protected void setupListView() {
		super.setupListView();
		if (!AttendeeApi.getInstance().hasAccount()) {
			// The user isn't logged in, display a message instructing them to login
			showEmptyState();

		} else {
			adapter2 = new AttendeeCursorAdapter(getActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's tag carries the attendee id, and a tap with a non-positive id is
					// ignored.
					long id = (long) v.getTag();
					if (id > 0) {
						selectedIndex = getListView().getPositionForView(v);
						// List positions count header views, so with one header a tap at position
						// 5 stores index 4.
						selectedIndex -= getListView().getHeaderViewsCount();
						ReplaceInfoUtil.refreshModel(new Attendee(id));
					}
				}
			});
			adapter.addAdapter(adapter2);

			// Display the attendee list
			setListShown(true);
		}
	}

	@Override
	public CharSequence getTitle() {
		return SemanticStrings.getTitleListFavoritesAttendee();
	}

	@Override
	protected SqlCursorLoader createLoader() {
		String sql = AttendeeFavorites.getSelectSql();
		Bundle args = getArguments();
		// MainTabsFragment2.TabsPagerAdapter supplies a "type" array, so only a fragment created
		// without arguments falls back to the top filter.
		if(args != null) {
			String[] type = getArguments().getStringArray("type");
			return Attendee.queryByDisplayTypes(getActivity(), sql, type);
		} else {
			return Attendee.queryByTopFilter(getActivity(), sql);
		}
	}
	
	@Subscribe
	public void onStatusChange(FavoriteGroup nu) {
		reloadData();
	}
	
}
