/*
 * Binds cursor rows of event types into index rows with a title, subtitle, optional event count,
 * thumbnail, favorite control, top-right icon and a section area above the row. bindView reads
 * each column through EventType's projection and hands the values to the bind helpers. Each helper
 * checks its AppConfig flags and hides its view when the feature is off or the data is empty.
 * bindSubtitleSection fills the section area with one of three things: detail headers in header
 * mode, a fixed subtitle, or favorite-tier group headers when grouping is on.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.engagement.FavoritesStore;
import app.res2.LayoutRes;
import res.PluralsRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.util.AppLog;
import app.util.ArrayUtils;
import app.util.ViewUtil;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class IndexWithSubtitlesAdapter extends RowAdapter{

    /**
     * Column index of the top-right image name in EventType's projection, looked up once in the
     * constructor.
     */
    protected int topRightImageIndex;
    protected boolean headerMode;
    protected String subtitle;
    protected boolean sortByName = true;
    /**
     * bindView, newView and getView notify this helper as rows are created, recycled and bound,
     * and bindImage loads thumbnails through it.
     */
    private ImageLoadThrottle imageHelper = new ImageLoadThrottle();
    /**
     * Keys passed to bindDetails in header mode: the group name key, plus the category name key
     * when subcategory list headers are on. addHeaderKey inserts new keys at the front of this
     * list.
     */
    protected List<String> headerKeys;
    protected boolean groupByEnabled;
    protected Drawable defaultImage;

    /**
     * Uses openEventType as the click listener, so a row click loads the event type of the clicked
     * row.
     */
    public IndexWithSubtitlesAdapter(FragmentActivity fragment) {
        this(fragment,(view) -> {
            IndexWithSubtitlesAdapter.openEventType(view);
        });

    }

    /**
     * Casts the tag straight to long, so the clicked view's tag must be the row serial boxed as a
     * Long. A null tag throws NullPointerException on unboxing, and a tag of any other type throws
     * ClassCastException.
     */
    private static void openEventType(View view)
    {
        Object tag = view.getTag();
        long serial = (long) tag;
        EventType type = new EventType(serial);
        type.submitLoad();
    }

    /**
     * Goes through the default-listener constructor, so header-mode adapters also open event types
     * on click.
     */
    public IndexWithSubtitlesAdapter(FragmentActivity fragment, boolean headerMode) {
        this(fragment);
        this.host = fragment;
        this.headerMode = headerMode;
    }

    public IndexWithSubtitlesAdapter(FragmentActivity fragment, View.OnClickListener clickListener) {
        super(fragment, null, clickListener);
        this.host = fragment;
        headerKeys = new ArrayList<>(2);
        headerKeys.add("event_type_event_type_category_links__group_name");
        if (AppConfig.isSubcategoryListHeadersEnabled()) {
            headerKeys.add("event_type_category__name");
        }
        topRightImageIndex = EventType.getProjection().indexOfName("event_type.top_right_image_url");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        imageHelper.onFrameTick();

        // get views
        ViewCache viewHolder = getViewHolder(view);

        // get data
        long serial = cursor.getLong(EventType.getProjection().indexOfName("_id"));
        String name = cursor.getString(EventType.getProjection().indexOfName("event_type.name"));
        String imageUrl = cursor.getString(EventType.getProjection().indexOfName("event_type.picture_url"));
        int style = cursor.getInt(EventType.getProjection().indexOfName("event_type.display_style"));
        String type = cursor.getString(EventType.getProjection().indexOfName("event_type.details_display_type"));
        EventType eventType = new EventType(serial);

        final String[] drawableName = {null};

        // Only a positive index reads the icon name. Otherwise drawableName stays null and
        // bindIcon receives null.
        if(this.topRightImageIndex > 0)
        {
            drawableName[0] = cursor.getString(topRightImageIndex);
        }

        // present data
        bindTag(view, serial);
        // Bound before the row's own fields. addSectionHeader moves the cursor back to peek at the
        // previous row and then restores the position, so that bindSubtitle and bindSubtitleCount
        // still read this row.
        bindSubtitleSection(context, view, cursor, serial);
        bindFavorite(view,eventType);
        setText((TextView) viewHolder.getView(ResourceIds.title), name);
        bindSubtitle(viewHolder, cursor);
        bindSubtitleCount(context, viewHolder, cursor);
        bindImage(context, viewHolder, eventType, imageUrl, type);
        // Rows with display style 1 get the large row background, and every other style gets the
        // default row background.
        bindTickIcon(viewHolder, style == 1);
        bindIcon(context, viewHolder, drawableName[0]);
    }

    public void addHeaderKey(String key) {
        headerKeys.add(0, key);
    }

    /**
     * Shows a tier title above a row when it is the first row, or when its favorite tier differs
     * from the previous row's tier. Tiers 1, 1, 2 therefore give headers on rows 0 and 2 only. The
     * saved cursor position is restored after peeking back. Nothing happens if the layout has no
     * header container.
     */
    protected void addSectionHeader(View view, Cursor cursor, long serial) {
        ViewCache viewHolder = getViewHolder(view);
        LinearLayout linear = (LinearLayout) viewHolder.getView(ResourceIds.headerContainer);

        if (null != linear) {
            boolean isHeader = false;
            int position = cursor.getPosition();
            int active = FavoritesStore.getActiveTier(serial);
            if (position <= 0) {
                isHeader = true;
            } else {
                cursor.moveToPrevious();
                long id = cursor.getLong(EventType.getProjection().indexOfName("_id"));
                int previousTier = FavoritesStore.getActiveTier(id);
                isHeader = previousTier != active;
                cursor.moveToPosition(position);
            }
            if (isHeader) {
                // The container is cleared first because a recycled row may still hold an earlier
                // tier title.
                linear.removeAllViews();
                String tierTitle = SemanticStrings.getFavoriteDegreeTier() + " " + active;
                ViewUtil.AlertDialogBuilder title = ViewUtil.AlertDialogBuilder.fromString(context, tierTitle);
                linear.addView(title.setSidePadding(indent).build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setVisible(linear, true);
            } else {
                setVisible(linear, false);
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        imageHelper.attach(convertView);
        return view;
    }

    /**
     * The placeholder is built on the first call from that event's type, then reused for every
     * later row whatever that row's type is.
     */
    protected Drawable loadDefaultImage(Context context, EventType event) {
        if (null == defaultImage) {
            defaultImage = ViewUtil.getPlaceholderDrawable(context, event.getEnumType());
        }
        return defaultImage;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        imageHelper.recordFrame();
        return view;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Shows the count only when the second-subtitle and event-count flags are both on and the
     * count is positive. A count of 3 is shown through the events plural as the quantity string
     * for 3, while 0 hides the view.
     */
    protected void bindSubtitleCount(Context context, ViewCache viewHolder, Cursor cursor) {
        TextView commentCount = (TextView) viewHolder.getView(ResourceIds.secondSubtitle);
        // handle config shown
        if (!AppConfig.isIndexRowSubtitle2Shown()) {
            setVisible(commentCount, false);
            return;
        }

        // get count
        int count = 0;
        if (AppConfig.isIndexRowSubtitle2Shown() && AppConfig.isIndexEventCountShown()) {
            count = cursor.getInt(EventType.getProjection().indexOfName("'event_type.event_count'"));
        }

        // present count
        if (count > 0 && AppConfig.isIndexEventCountShown()) {
            setText(commentCount, context.getResources().getQuantityString(PluralsRes.events, count, count));
            setVisible(commentCount, true);
        } else {
            setVisible(commentCount, false);
        }
    }

    protected void bindFavorite(View view, EventType event) {
        FavoriteView favoriteView = (FavoriteView) view.findViewById(ResourceIds.favorite);
        favoriteView.bindToItemWithSeparator(event, "", host, AppConfig.isFavoriteSeparatorEnabledFor("index"));
    }

    /**
     * Picks one section style in this order: header mode binds detail headers from headerKeys;
     * otherwise a non-empty subtitle binds simple details; otherwise grouping adds tier headers;
     * with none of these, nothing is bound. In header mode an empty subtitle is replaced by the
     * search index header string, which stays in the field for later rows.
     */
    protected void bindSubtitleSection(Context context, View view, Cursor cursor, long serial) {
        if (headerMode) {
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = SemanticStrings.getSearchIndexHeaderM();
            }
            bindDetails(context, view, cursor, headerKeys, subtitle);
        } else if (!TextUtils.isEmpty(subtitle)) {
            bindDetailsSimple(context, view, cursor, subtitle);
        } else if (groupByEnabled) {
            addSectionHeader(view, cursor, serial);
        }
    }

    protected void bindTickIcon(ViewCache viewHolder, boolean isLarge) {
        View viewById = viewHolder.getView(ResourceIds.rowContainer);
        if (isLarge) {
            ThemeResources.DrawableBuilder draw = ThemeResources.DrawableBuilder.create(context)
                    .withResource(ResIdsFirst.largeRowBackground);
            setBackground(viewById, draw.build());
        } else {
            setBackground(viewById, getRowBackground(this.context));
        }
    }

    public void setHeaderMode(boolean headerMode) {
        this.headerMode = headerMode;
    }

    public void setSortByName(boolean sortByName) {
        this.sortByName = sortByName;
    }

    public void setGroupByEnabled(boolean groupByEnabled) {
        this.groupByEnabled = groupByEnabled;
    }

    /**
     * Chooses the subtitle text in this order: the row's event_type.subtitle, then the optional
     * entity_name column, then the category list with repeats dropped. For example,
     * "Art,Music,Art" yields "Art, Music" when the check finds the earlier "Art". The category is
     * read only when its column exists in the projection and subcategory list headers are enabled.
     */
    protected void bindSubtitle(ViewCache viewHolder, Cursor cursor) {
        String category = null;
        int indexOfCategory = EventType.getProjection().indexOfName("event_type_category__name");
        if (-1 != indexOfCategory && AppConfig.isSubcategoryListHeadersEnabled()) {
            category = cursor.getString(indexOfCategory);
        }

        TextView viewById = (TextView) viewHolder.getView(ResourceIds.subtitle);

        if (AppConfig.isIndexRowSubtitleShown()) {
            String contents = "";
            int column = -1;
            // The entity_name column is optional. A missing column throws, the error is logged,
            // and column stays -1, so entityName remains null.
            try {
                column = cursor.getColumnIndexOrThrow("entity_name");
            } catch (Exception e) {
                AppLog.verbose("IndexWithSubtitlesAdapter", "Error in setSubtitle");
            }

            String entityName = null;
            if (column > -1) {
                entityName = cursor.getString(column);
            }

            String subtitleText = cursor.getString(EventType.getProjection().indexOfName("event_type.subtitle"));
            if (TextUtils.isEmpty(subtitleText)) {
                if (!TextUtils.isEmpty(entityName)) {
                    contents = entityName;
                } else if (!TextUtils.isEmpty(category)) {
                    String[] materials = category.split(",");
                    for (String element : materials) {
                        // Each element is checked against the text built so far, split on commas,
                        // so every new element is compared with all the elements already kept.
                        if (!ArrayUtils.containsTrimmed(contents.split(","), element.trim(), true)) {
                            if (!TextUtils.isEmpty(contents)) {
                                contents += ", ";
                            }
                            contents += element;
                        }
                    }
                }
            } else {
                contents = subtitleText;
            }
            if (!TextUtils.isEmpty(contents)) {
                setText(viewById, contents);
                setVisible(viewById, true);
            } else {
                setVisible(viewById, false);
            }
        } else {
            setVisible(viewById, false);
        }
    }

    /**
     * Whether a thumbnail shows depends on the details display type. When shown, the load goes
     * through imageHelper, keyed by the event serial, with the placeholder as the default image.
     */
    protected void bindImage(Context context, ViewCache viewHolder, EventType event, String url, String detailsStyle) {
        ImageView view = (ImageView) viewHolder.getView(ResourceIds.thumbnail);
        if (null != view) {
            // handle config
            if (!AppConfig.isRowThumbnailShownFor(detailsStyle)) {
                setVisible(view, false);
                return;
            }
            setVisible(view, true);
            imageHelper.load(event.getSerial(), view, url, loadDefaultImage(context, event));
        }
    }


    /**
     * The icon is a drawable looked up by name. When no drawable is found, the top-right view is
     * hidden.
     */
    protected void bindIcon(Context context, ViewCache viewHolder, String imageName) {
        Drawable resource = ResourceHelper.getDrawableByName(context, imageName);

        View view = viewHolder.getView(ResourceIds.topRightImage);
        if (null != resource) {
            setVisible(view, true);
            setImage(null, (ImageView) view, resource);
        } else {
            setVisible(view, false);
        }
    }

    /**
     * Looks only at the first row. If its sort_order is non-empty, or sortByName is off, the base
     * section column is used; otherwise the name index column is used. The cursor is moved to the
     * first row and then moved by the saved position, so from row 0 a saved position of 4 lands
     * back on row 4.
     */
    @Override
    protected int getSectionColumn(Cursor cursor) {
        boolean useSortOrder = false;
        if (null != cursor) {
            int position = cursor.getPosition();
            if (cursor.moveToFirst()) {
                int col = EventType.getProjection().indexOfName("event_type.sort_order");
                useSortOrder = !TextUtils.isEmpty(cursor.getString(col));
            }
            cursor.move(position);
        }

        if (!useSortOrder && sortByName) {
            return EventType.getProjection().indexOfName("event_type.name_index");
        }
        return super.getSectionColumn(cursor);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.indexRowWithSubtitles;
    }


}
