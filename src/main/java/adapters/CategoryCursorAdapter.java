/*
 * Binds rows for three kinds of category (event, venue and event type) and turns a row click into
 * a navigation event. The category string chosen at construction picks both the placeholder image
 * and the route a click opens. Cursor columns are read by position: 0 is the serial, 1 a record
 * count, 2 the title and 3 the image URL. A click checks whether the category has children, so it
 * either opens a deeper category list or the matching item list, and it posts the chosen route on
 * the event bus.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.model.Category;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;

import app.config.AppConfig;
import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.ImageLoader;
import app.util.ViewUtil;

import actions.TabsAction;

/**
 * Renders category rows for event, venue and event type categories.
 */
public class CategoryCursorAdapter extends RowAdapter {

    /**
     * One of "event_category", "venue_category" or "event_type_category"; any other value still
     * binds, but a click navigates nowhere and the generic placeholder is used.
     */
    private String category;
    private String sectionKey;
    private String sectionTitle;

    /**
     * Create a new Adapter with a default click listener.
     *
     * @param def The context.
     */
    public CategoryCursorAdapter(Context def, Cursor sql, final String category) {
        this(def, sql, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row tag holds the serial that bindView stored from column 0.
                Long serial = (Long) view.getTag();
                Category item = new Category(category, serial);

                // A category with children opens another category level; one without opens the
                // items in it.
                boolean list = item.hasChildren(def);
                String uri = "";

                if (category.equals("event_category")) {
                    if (list) {
                        uri = "/event_category";
                    } else {
                        uri = "/events";
                    }
                } else if (category.equals("venue_category")) {
                    // For example, a venue category with children opens "/venue_category" and one
                    // without opens "/venues", with the serial sent as the category value in both
                    // cases.
                    if (list) {
                        uri = "/venue_category";
                    } else {
                        uri = "/venues";
                    }
                } else if (category.equals("event_type_category")) {
                    if (list) {
                        uri = "/index_category";
                    } else {
                        uri = "/indexes";
                    }
                }

                // An unknown category leaves the uri empty, so the click does nothing.
                if (!TextUtils.isEmpty(uri)) {
                    Nav nav = new Nav(uri);
                    nav.setCategoryValue(String.valueOf(serial));
                    EventBus.post(new TabsAction(nav));
                }
            }
        }, category);
    }

    public CategoryCursorAdapter(
            Context def,
            Cursor sql,
            View.OnClickListener listener,
            String category
    ) {
        super(def, sql, listener);
        this.category = category;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
        super.bindView(view, context, cursor);

        // Category rows never show a favorite toggle.
        view.findViewById(ResourceIds.favorite_button).setVisibility(View.GONE);

        ImageView thumbnail = (ImageView) view.findViewById(ResourceIds.row_thumbnail);
        TextView textView = (TextView) view.findViewById(ResourceIds.row_title);

        List<String> sections = new ArrayList<String>(1);
        sections.add("section");
        // A single section key "section" is passed, together with the current section title and
        // key.
        bindDetailsSection(context, view, cursor, sections, sectionTitle, sectionKey);

        long serial = cursor.getLong(0);
        bindTag(view, serial);

        if (AppConfig.isCategoryRowThumbnailShown()) {
            thumbnail.setVisibility(View.VISIBLE);

            Drawable placeholder;

            if (category.equals("event_category")) {
                placeholder = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.EVENT);
            } else if (category.equals("event_type_category")) {
                placeholder = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.INDEX);
            } else if (category.equals("venue_category")) {
                placeholder = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.VENUE);
            } else {
                placeholder = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.GENERIC);
            }

            // A serial of -1 gets the placeholder alone, with no image request.
            if (serial == -1L) {
                thumbnail.setImageDrawable(placeholder);
            } else {
                ImageLoader.ImageRequest.with(thumbnail, cursor.getString(3)).placeholder(placeholder).load();
            }
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        String text = cursor.getString(2);

        // Unless counts are hidden by config, a count of zero or more is added to the title, so
        // "Music" with 5 records shows "Music (5)"; a negative count leaves the title as it is.
        if (!AppConfig.isSubCategoryRecordsAmountHidden()) {
            int cnt = cursor.getInt(1);

            if (cnt >= 0) {
                text = text + " (" + cnt + ")";
            }
        }
        textView.setText(text);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.row_simple;
    }
}
