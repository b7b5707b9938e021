package app.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.SectionHeaderView;

import app.res2.ConfigKeys;
import app.res2.IntResIds;
import app.res2.ResourceIds;
import app.ui.details.ContentItem;
import app.ui.status.StatusListener;
import app.util.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Combines several content items into one section.
 */
public class SectionGroup implements ContentItem, StatusListener {

    /**
     * Status of whole group
     */
    private ItemState status = ItemState.HIDDEN;

    /**
     * Container that keeps contents of this section and header
     */
    private SectionHeaderView container;

    /**
     * Section's content items
     */
    private List<ContentItem> sections = new ArrayList<>();

    /**
     * Section's title
     */
    private String title = "";

    /**
     * Title header
     */
    private TextView titleView;

    /**
     * Fixed id -2 sets the group apart from the empty section's -1.
     */
    @Override
    public long getSerial() {
        return -2;
    }

    @Override
    public boolean hasMargins() {
        return true;
    }

    @Override
    public ItemState getStatus() {
        return status;
    }

    private void setStatus(ItemState status) {
        // The header shows only when some child is visible and a title exists; an empty title
        // keeps the group hidden.
        this.status = status;
        if (ItemState.VISIBLE.equals(status) && !TextUtils.isEmpty(title)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Set's section's title by picking title from appropriate section type and
     * modifying it.
     *
     * @param section content item that contains section key
     */
    private void updateTitle(ContentItem section) {
        // The first child with a non-empty section key sets the title; later keys are ignored.
        if (TextUtils.isEmpty(title)) {
            title = section.getGroupName();
            // A theme integer of 1 makes the title upper case.
            if (ThemeResources.DimenBuilder.create(titleView.getContext()).withDefaultRes(IntResIds.details_section_header_uppercase).getInteger() == 1) {
                title = FragmentHelper.toUpperCaseSafe(title);
            }
            titleView.setText(title);
            titleView.setTextSize(
                    ThemeResources.getDimenRes("details_section_header_textSize", ConfigKeys.details_section_header_text_size)
            );
            titleView.setTypeface(
                    null,
                    ThemeResources.getIntegerRes("details_section_header_textStyle", IntResIds.details_section_header_text_style)
            );
        }
    }

    @Override
    public String getGroupName() {
        return title;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public View inflateView(ViewGroup parent) {
        // inflateView must run before addSection, because updateTitle and setStatus use titleView
        // and container.
        container = new SectionHeaderView(Controller.getInstance());
        container.bindStyle("details_", null);
        container.setVisibility(View.GONE);
        titleView = container.findViewById(ResourceIds.title);
        return container;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isTitleSource() {
        return false;
    }

    @Override
    public boolean isGrouped() {
        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    /**
     * Calculates status by looping through inner content items and checking their statuses.
     * If all inner content items do not have any content, content item's status will be HIDDEN, otherwise it will
     * be VISIBLE and content item will be visible to user.
     */

    @Override
    public void onStatusChanged(ContentItem item) {
        // The group is VISIBLE if at least one child is VISIBLE; it is HIDDEN with no children or
        // when none is visible.
        ItemState status = ItemState.HIDDEN;
        for (ContentItem section : sections) {
            if (section.getStatus().equals(ItemState.VISIBLE)) {
                status = ItemState.VISIBLE;
                break;
            }
        }
        setStatus(status);
    }

    /**
     * Adds content item to the group, registers this group as content items status listener.
     */
    public void addSection(ContentItem section) {
        // The group listens to the child's status changes so later changes update the group header
        // visibility.
        sections.add(section);
        section.setStatusListener(this);
        updateTitle(section);
        onStatusChanged(section);
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        // not in use
    }

    @Override
    public void onSelected() {

    }

    @Override
    public JSONObject getOptions() {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
