/*
 * Lists event type categories and, when AppConfig shows sponsors upfront, moves the sponsors
 * category out of the top level into its own section. The category's serial is looked up by name
 * once and cached. It excludes that category from the top-level query and drives loader id 1,
 * whose event types fill an adapter appended to the inherited concatAdapter under a sponsor
 * subtitle. Each resume records a secondary screen view.
 */
package app.screens2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import app.screens.EntityListScreen;
import app.screens.ScreenTracker;

import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;

import app.config.AppConfig;
import app.config.SemanticStrings;

import adapters.IndexWithSubtitlesAdapter;

import androidx.loader.content.Loader;

import app.util.SqlCursorLoader;
import app.util.ViewUtil;

public class SerialCategoryFragment extends BaseVenueFragment {
	
	private IndexWithSubtitlesAdapter cursorAdapter;
	private Integer categoryId;

	// looked up once, then cached
	private int getCategoryCount() {
		// categoryId doubles as the cache; null means not yet queried.
		if (categoryId == null) {
			categoryId = DatabaseAccess.getDatabaseWrapper().getInteger(
					"event_type_category", "serial", "name=?",
					new String[] { AppConfig.getSponsorsCategoryName() }, null,
					null, null, -1);
		}
		return categoryId;
	}

	private Boolean isSerialEnabled() {
		return AppConfig.isSponsorsShownUpfront();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loader 1 is the sponsors section; every other id goes to the base class.
		if (id == 1) {
			int serial = getCategoryCount();
			return EventType.queryEventTypes(getHostContext(), serial, -1L, false, 
					"sort_order", "name_last COLLATE NOCASE", "name COLLATE NOCASE");
		}
		
		return super.onCreateLoader(id, args);
	}
	
	@Override
	protected String getEmptyMessage() {
		return SemanticStrings.getIndexCategoryAllCellText(super.getEmptyMessage());
	}
	
	@Override
	protected Class getListClass() {
		// Returns the runtime class, so subclasses report themselves.
		return getClass();
	}
	
	@Override
	protected SqlCursorLoader createLoader(long order, long parent,
			String search, boolean newTask) {
		String where = null;
		// parent -1 is the top level; with serial 7 the clause becomes " AND cat.serial != 7".
		if (isSerialEnabled() && (parent == -1)) {
			// top level hides the sponsors category
			where = " AND cat.serial != " + getCategoryCount();
		}
		return EventTypeCategory.queryCategories(getActivity(), order, parent,
				newTask, where);
	}

	@Override
	protected Drawable getPlaceholderIcon() {
		return ViewUtil.getPlaceholderDrawable(getHostContext(), ViewUtil.PlaceholderType.INDEX);
	}

	@Override
	protected Class getDetailClass() {
		return IndexListFragment.class;
	}
	
	@Override
	public void loadContent() {
		super.loadContent();
		initAdapter();
	}

	@Override
	protected void restartListLoader() {
		super.restartListLoader();
		// The sponsors loader is only restarted when the feature is on and the serial is positive.
		if (isSerialEnabled() && (getCategoryCount() > 0)) {
			LoaderManager.getInstance(this).restartLoader(1, null, this);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == 1) {
			// cursorAdapter stays null when initAdapter returned early, so no cursor is swapped;
			// every loader still reaches super.
			if (cursorAdapter != null) {
				cursorAdapter.swapCursor(data);
			}
		}
		super.onLoadFinished(loader, data);
	}

	
	protected void initAdapter() {
		if (!isSerialEnabled()) {
			return;
		}
		// A negative serial leaves the sponsors section out.
		if (getCategoryCount() < 0) {
			return;
		}
		
		cursorAdapter = new IndexWithSubtitlesAdapter(getActivity());
		concatAdapter.addAdapter(cursorAdapter);
		cursorAdapter.setSubtitle(SemanticStrings.getDetailEventTypeHeaderSponsor());
		
	}
	
	@Override
	protected String getCategoryType() {
		return "event_type_category";
	}

	@Override
	public void onResume() {
		super.onResume();
		trackSecondaryScreen();
	}
	
	/**
	 * Records a secondary screen view, only when navigation and a context are both present.
	 */
	protected void trackSecondaryScreen() {
		if (getStatusHolder() != null) {
			if (getContext() != null) {
				ScreenTracker.trackSecondary(new EntityListScreen(getStatusHolder()));
			}
		}
	}
	
}
