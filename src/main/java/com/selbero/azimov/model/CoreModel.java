/*
 * Builds tabbed details pages, one tab per row of details_display_tabs, from a list of content
 * items. removeKey runs first: it loads the tabs for a details type and maps each details item
 * serial to its tab's position. setItems then puts each item into its mapped tab and removes tabs
 * left empty. createView builds a scrolling view per tab on first request and caches it. sections,
 * sectionItems and sectionIndexByUid share tab positions, so every tab removal updates all three
 * together.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.ObservableScrollView;

import app.ui.details.BooleanCallback;
import app.ui.details.ContentItem;
import app.ui.details.LifecycleHooks;
import app.ui.details.ListHost;
import app.ui.details.PositionListener;
import app.bus.EventBus;
import events.ScrollEvent;
import app.res2.ConfigKeys;
import app.res2.ResourceIds;
import app.sections.DetailsSearchItem;
import app.sections.SectionGroup;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.SqlQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

public class CoreModel
implements ListHost {
    private final Context context = Controller.getAppContext();
    /**
     * Tab descriptors, kept index-for-index with sectionItems; every removal in setItems drops the
     * same index from both lists.
     */
    List<Section> sections = new Vector();
    /**
     * Maps a details item serial, as text, to its tab position; removeKey fills it, and
     * dropSectionIndex shifts entries or sets them to -1 when a tab is removed.
     */
    Map<String, Integer> sectionIndexByUid = new HashMap<String, Integer>();
    List<List<ContentItem>> sectionItems = new Vector<List<ContentItem>>();
    /**
     * Built tab views keyed by tab position; setItems empties it so views are rebuilt from the new
     * items.
     */
    Map<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * One listener shared by every tab that gets a top spacer; it posts the new vertical offset on
     * the event bus, and a failure there is only logged so scrolling carries on.
     */
    ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener(){

        @Override
        public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
            try {
                EventBus.post(new ScrollEvent(y));
            }
            catch (Exception e) {
                AppLog.debug("DetailsTabControllerImpl", e.getMessage());
            }
        }
    };

    private void clearSections() {
        for (List<ContentItem> section : this.sectionItems) {
            section.clear();
        }
    }

    /**
     * Keeps sectionIndexByUid in step after the tab at index is removed from both lists. Example:
     * removing index 1 turns mappings 0, 1 and 2 into 0, -1 and 1.
     */
    private void dropSectionIndex(int index) {
        for (Map.Entry<String, Integer> entry : this.sectionIndexByUid.entrySet()) {
            int value = entry.getValue();
            if (value == index) {
                // The tab is gone, so its items stay out of the other tabs on the next setItems.
                entry.setValue(-1);
            } else if (value > index) {
                entry.setValue(value - 1);
            }
        }
    }

    /**
     * A 1-pixel-wide empty view whose height pushes the tab content down by topPadding; its id
     * lets createView recognise an existing spacer.
     */
    private View createSpacer(int topPadding) {
        View spacer = new View(this.context);
        spacer.setId(ResourceIds.detailsSpacer);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(1, topPadding));
        return spacer;
    }

    private void applyMargins(ViewGroup.MarginLayoutParams params) {
        // The margin is configured in dp and converted to pixels; only left and right are set,
        // while top and bottom become zero.
        int marginPx = AppUtil.dpToPx(ThemeResources.DimenBuilder.create(this.context).withDefaultRes(ConfigKeys.detailsContentMargin).getFloat().intValue());
        params.setMargins(marginPx, 0, marginPx, 0);
    }

    /**
     * Starts a new header when a grouped item's group name differs, ignoring case, from the
     * current group; the header goes into the container before createView adds the item's own
     * view. An item with no group name leaves the current group unchanged and is not added to it.
     */
    private SectionGroup addHeaderIfNeeded(LinearLayout container, SectionGroup group, ContentItem item) {
        String itemName = item.getGroupName();
        if (TextUtils.isEmpty(itemName)) {
            return group;
        }
        SectionGroup newGroup = group;
        if (!itemName.equalsIgnoreCase(group.getGroupName())) {
            newGroup = new SectionGroup();
            View header = newGroup.inflateView(container);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (newGroup.hasMargins()) {
                this.applyMargins(params);
            }
            container.addView(header, params);
        }
        newGroup.addSection(item);
        return newGroup;
    }

    /**
     * Needs removeKey first so that tabs and the serial map exist. Items are appended in input
     * order to the tab their serial maps to, and a serial with no mapping goes to tab 0. A
     * title-source item becomes its tab's title item, and a later one in the same tab replaces it.
     */
    @Override
    public void setItems(List<ContentItem> items) {
        // Lists are emptied in place rather than removed, so the tab count and indexes from
        // removeKey survive a repeated call.
        this.clearSections();
        this.viewCache.clear();
        for (ContentItem item : items) {
            int sectionIndex;
            Integer sectionIndexInt = this.sectionIndexByUid.get("" + item.getSerial());
            if (sectionIndexInt == null) {
                sectionIndexInt = 0;
            }
            try {
                // A mapping of -1, or any index past the current tab count, throws here; the item
                // is logged and skipped.
                this.sectionItems.get(sectionIndex = sectionIndexInt.intValue()).add(item);
                if (!item.isTitleSource()) continue;
                this.sections.get(sectionIndex).setItem(item);
                continue;
            }
            catch (IndexOutOfBoundsException e) {
                AppLog.debugWithError("DetailsTabControllerImpl", "IndexOutOfBoundsException", e);
            }
        }
        // Drop tabs that end up empty, or whose only search item has no value to show
        for (int i = this.sectionItems.size() - 1; i >= 0; --i) {
            // Walking from the last tab down means removing index i never shifts a tab still to be
            // visited.
            List<ContentItem> section = this.sectionItems.get(i);
            if (section.size() == 1 && section.get(0) instanceof DetailsSearchItem) {
                DetailsSearchItem searchSection = (DetailsSearchItem)section.get(0);
                String filter = searchSection.getFieldName();
                // A lone search item is kept when it names no field or its record has a non-empty
                // value for that field; only an empty value removes the tab.
                if (TextUtils.isEmpty(filter) || !TextUtils.isEmpty(searchSection.getRecord().getString3(filter))) continue;
                this.sectionItems.remove(i);
                this.sections.remove(i);
                this.dropSectionIndex(i);
                continue;
            }
            // Any other tab is removed only when it received no items.
            if (section.size() != 0) continue;
            this.sectionItems.remove(i);
            this.sections.remove(i);
            this.dropSectionIndex(i);
        }
    }

    @Override
    public View getItemView(int position) {
        return this.viewCache.get(position);
    }

    @Override
    public void clearItems() {
        this.sectionItems.clear();
        this.sections.clear();
        this.sectionIndexByUid.clear();
    }

    /**
     * Builds a tab's view once and caches it by position; later calls return the cached view after
     * detaching it from its current parent, since a view can have only one parent. The callback,
     * when given, is always told true.
     */
    @Override
    public View createView(Context context, int position, int height, BooleanCallback callback) {
        View contentView = this.viewCache.get(position);
        if (contentView == null) {
            ObservableScrollView scrollView = new ObservableScrollView(context);
            contentView = scrollView;
            scrollView.setFillViewport(true);
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            List<ContentItem> items = this.getSectionItems(position);
            SectionGroup currentGroup = new SectionGroup();
            // A tab whose only item is a PositionListener is told the height instead of getting a
            // spacer, and its scroll view gets no scroll listener.
            if (items.size() == 1 && items.get(0) instanceof PositionListener) {
                ((PositionListener)items.get(0)).onPosition(height);
            } else if (container.getChildCount() == 0 || container.getChildAt(0).getId() != ResourceIds.detailsSpacer) {
                // Other tabs start with a spacer of the given height and report their scrolling
                // through scrollListener.
                container.addView(this.createSpacer(height));
                scrollView.setScrollViewListener(this.scrollListener);
            }
            for (ContentItem item : items) {
                View view = item.inflateView(container);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Items that set no layout params fill the width and wrap their height.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Margins are applied only when the params can carry them.
                if (item.hasMargins() && params instanceof ViewGroup.MarginLayoutParams) {
                    this.applyMargins((ViewGroup.MarginLayoutParams)params);
                }
                if (item.isGrouped()) {
                    currentGroup = this.addHeaderIfNeeded(container, currentGroup, item);
                }
                container.addView(view, params);
                if (!(item instanceof LifecycleHooks)) continue;
                LifecycleHooks hooks = (LifecycleHooks)item;
                // LifecycleHooks items get onStart and then onRestart right after their view is
                // attached.
                hooks.onStart();
                hooks.onRestart();
            }
            scrollView.addView(container);
            // Cached before returning, so the next call for this position takes the detach branch.
            this.viewCache.put(position, contentView);
        } else {
            ViewGroup parent = (ViewGroup)contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
        return contentView;
    }

    /**
     * Linear search by tab serial; an unknown serial yields 0, the first tab, not -1.
     */
    @Override
    public int indexOfKey(String serial) {
        for (int i = 0; i < this.sections.size(); ++i) {
            if (!this.sections.get(i).getSerial().equals(serial)) continue;
            return i;
        }
        return 0;
    }

    /**
     * Loads the tabs for a details type in sort_order; the inner join keeps only tabs with at
     * least one details_display row of that type. Calling it again without clearItems appends more
     * tabs and overwrites serial mappings.
     */
    @Override
    public void removeKey(String type) {
        SqlQuery query = new SqlQuery();
        // GROUP_CONCAT gives each tab its details serials as one comma-separated string, for
        // example 12,15, which the loop splits so both serials map to the same tab index.
        query.append("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
        query.addArg(type);
        try {
            Cursor c = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(query);
            // Counts the tabs read so far, so the n-th row maps to index n.
            int section = 0;
            while (c.moveToNext()) {
                String tabSerial = c.getString(0);
                String name = c.getString(1);
                this.sections.add(new Section(tabSerial, name));
                String detailsRefs = c.getString(2);
                for (String uid : detailsRefs.split(",")) {
                    this.sectionIndexByUid.put(uid, section);
                }
                this.sectionItems.add(new ArrayList());
                ++section;
            }
            c.close();
        }
        catch (SQLiteException e) {
            AppLog.debugWithError("DetailsTabControllerImpl", "loadSections", e);
        }
        // A database error or a type with no tabs still leaves one fallback tab with serial -1, so
        // position 0 is valid after this call.
        if (this.sections.isEmpty()) {
            this.sections.add(new Section("Not shown"));
        }
        if (this.sectionItems.isEmpty()) {
            this.sectionItems.add(new ArrayList<ContentItem>());
        }
    }

    /**
     * The tab count is the number of item lists; setItems can lower it by removing tabs.
     */
    @Override
    public int getCount() {
        return this.sectionItems.size();
    }

    @Override
    public void select(int index) {
        // Out-of-range indexes are ignored; otherwise each item in the tab is told it was
        // selected.
        if (index >= 0 && index < this.sectionItems.size() && index < this.sections.size()) {
            List<ContentItem> section = this.sectionItems.get(index);
            for (ContentItem item : section) {
                item.onSelected();
            }
        }
    }

    /**
     * Tab label: the tab name, a space, and the title of its title-source item, or the name with a
     * trailing space when none was set. Example: Info with item title Hall gives Info Hall. A
     * position outside the tabs throws.
     */
    @Override
    public String getKey(int position) {
        Section section = this.sections.get(position);
        return section.getName() + " " + section.getItemName();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current tabs.
     */
    public List<ContentItem> getSectionItems(int index) {
        return this.sectionItems.get(index);
    }

    /**
     * Tab descriptor holding its name, its database serial and the item whose title is appended to
     * the label.
     */
    private class Section {
        private String name;
        private String serial;
        private ContentItem item;

        /**
         * Used for the fallback tab, whose serial -1 matches no database tab.
         */
        public Section(String name) {
            this("-1", name);
        }

        private String getItemName() {
            return this.item != null ? this.item.getTitle() : "";
        }

        public String getSerial() {
            return this.serial;
        }

        public String getName() {
            return this.name;
        }

        public void setItem(ContentItem item) {
            this.item = item;
        }

        public Section(String serial, String name) {
            this.serial = serial;
            this.name = name;
        }
    }

}
