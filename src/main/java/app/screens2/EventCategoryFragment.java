/*
 * Configures the BaseVenueFragment base for event categories. It reports this class as the detail
 * screen, SessionListFragment as the list screen and event_category as the category type.
 */
package app.screens2;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.model.EventCategory;

import app.util.SqlCursorLoader;
import app.util.ViewUtil;

/**
 * List all the event categories; a category opens its subcategories or its events.
 */
public class EventCategoryFragment extends BaseVenueFragment {

    @Override
    protected Class getDetailClass() {
        // getClass() returns the runtime class, so a subclass reports itself here.
        return getClass();
    }

    @Override
    protected Class getListClass() {
        return SessionListFragment.class;
    }

    @Override
    protected String getCategoryType() {
        return "event_category";
    }

    @Override
    protected SqlCursorLoader createLoader(long filterCategoryId, long categoryId, String sortBy, boolean onlyFavorites) {
        // Only the two ids reach the loader. sortBy and onlyFavorites are not passed on.
        return EventCategory.createCategoryLoader(getActivity(), filterCategoryId, categoryId, null, false, null);
    }

    @Override
    protected Drawable getPlaceholderIcon() {
        return ViewUtil.getPlaceholderDrawable(getHostContext(), ViewUtil.PlaceholderType.EVENT);
    }
}
