/*
 * Details section backed by an index adapter with subtitles. For event models, createAdapter also
 * configures a header and subtitle, while shouldLoad turns loading off for events. For venues,
 * onCreateLoader supplies the venue's event-types loader.
 */
package app.sections;

import android.database.Cursor;
import androidx.loader.content.Loader;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import adapters.IndexWithSubtitlesAdapter;
import adapters.RowAdapter;

import app.config.AppConfig;
import app.ui.details.ScreenHost;
import app.util.ModelHelper;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;

import app.types.ItemKind;

/**
 * DETAILS SECTION
 */
public class NameHeaderSection extends AdapterSection {

    /**
     * Creates a new list section.
     *
     * @param cursor  the cursor
     * @param ref     the activity
     * @param source  the source model
     */
    public NameHeaderSection(Cursor cursor, ScreenHost ref, DataObject source) {
        super(cursor, ref, source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RowAdapter createAdapter() {
        IndexWithSubtitlesAdapter adapter = null;

        FragmentActivity activity = getActivityOrNull();
        if (activity != null) {
            adapter = new IndexWithSubtitlesAdapter(activity);
            adapter.enableDetailsStyle();

            // add header to adapter
            if (ModelHelper.isEvent(model)) {
                // Event-only header setup: the entity_name header key, the header mode from
                // AppConfig, and the section key as the subtitle.
                adapter.addHeaderKey("entity_name");
                adapter.setHeaderMode(AppConfig.isParticipantsAutoHeaderEnabled());
                adapter.setSubtitle(sectionKey);
            }

            adapter.enableDetailsStyle();
        }

        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // The loader is chosen with isSectionType, while createAdapter and shouldLoad test the
        // model with ModelHelper.isEvent. The casts require the section type to match the model's
        // class.
        if (isSectionType(ItemKind.EVENT)) {
            return ((Event)model).getCursor(getContext());
        } else if (isSectionType(ItemKind.VENUE)) {
            return ((Venue)model).createEventTypesLoader(getContext());
        }
        // Any other section type gets no loader.
        return null;
    }

    @Override
    public boolean shouldLoad() {
        // nothing is loaded for events
        if (ModelHelper.isEvent(model)) {
            // Event sections never load, whatever AdapterSection would decide.
            return false;
        }

        return super.shouldLoad();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean showsBorder() {
        // do not show border
        return false;
    }

}
