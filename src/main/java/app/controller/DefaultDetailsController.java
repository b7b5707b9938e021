/*
 * Presents an item's details as sections. The item comes from the host's Nav, and each of its
 * details_display rows goes through the plugin's section factory. The first profile header it
 * makes becomes the header; every other non-null section joins the content items. Showing or
 * hiding the screen rebuilds them all after releasing the old ones, and destroy releases them.
 */
package app.controller;

import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;

import app.details.DetailsSectionFactory;
import app.eventdetail.DetailPlugin;
import app.events.Nav;
import app.sections.ProfileHeaderSection;
import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;
import app.ui.details.SectionHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The details screen's presenter: builds the sections of the shown item from its details_display
 * rows, keeping the header apart from the content items.
 */
public class DefaultDetailsController implements SectionHost {
    protected final ScreenHost fragment;
    protected final DetailPlugin plugin;
    protected final List<ContentItem> contentItems = new ArrayList<ContentItem>();
    protected ProfileHeaderSection header;

    public DefaultDetailsController(ScreenHost fragment, DetailPlugin plugin) {
        this.fragment = fragment;
        this.plugin = plugin;
    }

    protected FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    protected DetailsSectionFactory createController() {
        return plugin.createSectionFactory(getItem(), fragment);
    }

    /** Rebuilds the header and the content items; rows the factory skips give no section. */
    protected synchronized void loadSections() {
        releaseSections();
        DataObject item = getItem();
        // With no item, the old sections are already released, so the screen is left with none.
        if (item == null) {
            return;
        }
        DetailsSectionFactory factory = createController();
        Cursor cursor = DetailsDisplayQuery.queryDetailsDisplay(item, null);
        try {
            while (cursor.moveToNext()) {
                ContentItem section = factory.createForCursor(cursor);
                // header is null here after releaseSections, so only the first header is kept; a
                // later one joins the content items.
                if (section instanceof ProfileHeaderSection && header == null) {
                    header = (ProfileHeaderSection) section;
                } else if (section != null) {
                    contentItems.add(section);
                }
            }
        } finally {
            // The cursor is closed even when the factory throws.
            cursor.close();
        }
    }

    private void releaseSections() {
        for (ContentItem item : contentItems) {
            // Each old section gets release() before the list drops it.
            item.release();
        }
        contentItems.clear();
        if (header != null) {
            header.release();
            header = null;
        }
    }

    @Override
    public DataObject getItem() {
        // A null Nav means there is no item.
        Nav nav = fragment.getStatusHolder();
        return nav != null ? nav.getModel() : null;
    }

    @Override
    public ProfileHeaderSection getHeaderSection() {
        return header;
    }

    /** The details display type, which keys the item's tabs. */
    @Override
    public String getHeaderText() {
        DataObject item = getItem();
        return item != null ? item.getDetailsDisplayType() : null;
    }

    @Override
    public List<ContentItem> getSections() {
        // A copy: changes to it don't reach the list that releaseSections walks.
        return new ArrayList<ContentItem>(contentItems);
    }

    @Override
    public void onRefresh() {
        // Only the content items are refreshed; the header is not in that list.
        for (ContentItem item : contentItems) {
            item.refresh();
        }
    }

    @Override
    public void onShow() {
        // Both showing and hiding rebuild every section from the current item's rows.
        loadSections();
    }

    @Override
    public void onHide() {
        loadSections();
    }

    @Override
    public void onCreateMenu(Menu menu) {
        populateMenu(menu);
    }

    /** The default screen adds no menu items. */
    public void populateMenu(Menu menu) {
    }

    @Override
    public void destroy() {
        releaseSections();
    }
}
