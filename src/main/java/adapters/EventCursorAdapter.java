/*
 * Binds rows of an event cursor into schedule list rows. bindView reads each event's columns
 * (name, times, subtitle, venue, category colour, registration, video and display style) and
 * passes them to a chain of protected bind methods, each filling one part of the row through its
 * ViewCache. The grouping and sorting flags set by the setters decide which section headers
 * bindDetailsHeader puts above a row; it peeks at the previous cursor row and moves back before
 * returning. The order of binds matters: bindTopRightImage may stash an icon on the top-right
 * image, and bindPlaceholderImage, which runs last, consumes it.
 */
package adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.model.types.AllowedState;
import app.clusterapi.EventDTO;
import kotlin.Pair;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.datetime.DateTransformer;
import app.event.time.EventTimeFormat;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.state.StateProvider;
import app.sync.FeatureRestrictions;
import app.sync.ViewStyle;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.SqliteDB;
import app.util.ValueUtil;
import app.util.ViewUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ModelBase;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import java.time.ZonedDateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Cursor adapter for displaying cursor of Events
 *
 */
public class EventCursorAdapter extends RowAdapter {

    /**
     * When true and hybrid time zones are off, bindTimeText uses formatDateTimeWithZone instead of
     * the default range format.
     */
    protected boolean condensedTime = false;
    /**
     * Makes bindDetailsHeader add a day header, or a TBA header, wherever a row's day differs from
     * the previous row's; it takes precedence over groupByName.
     */
    protected boolean groupByTime = false;
    /**
     * Adds a header each time event.name_index changes, but only when groupByTime is false.
     */
    protected boolean groupByName = false;
    /**
     * Makes getSectionColumn key sections on the event.name column.
     */
    protected boolean sortByName = false;
    /**
     * Shows a title header above the first row only.
     */
    protected boolean showDetailsHeader = false;
    protected boolean showFavorite = true;
    /**
     * Title for the details header; null or empty falls back to the search event header string.
     */
    protected String detailsTitle = null;
    /**
     * Formats the zoned start and end pair in bindTimeText when hybrid time zones are enabled.
     */
    protected final EventTimeFormat dateRangeFormatter;
    private ImageLoadThrottle imageLoader = new ImageLoadThrottle();
    /**
     * Cursor column index of event.top_right_image_url, looked up once; bindView reads that column
     * only when the index is above 0.
     */
    protected int topRightImageId;
    protected final DateTransformer dateRangeCalculator;
    /**
     * True when any of the three schedule decoration features is enabled in config; it controls
     * whether the favourite button's separator is shown.
     */
    protected boolean favoritesEnabled;

    /**
     * Ctor
     *
     * @param context
     * @param c
     * @param onClickListener
     */
    public EventCursorAdapter(FragmentActivity context, Cursor c,
                              View.OnClickListener onClickListener) {
        super(context, c, onClickListener);
        // The activity is kept as host for favourite button binding, video playback and the
        // registration dialog.
        this.host = context;

        topRightImageId =
                Event.getEventColumns().indexOfName("event.top_right_image_url");
        favoritesEnabled =
                AppConfig.isFavoriteSeparatorEnabledFor("event") ||
                AppConfig.isEventLeftImageInScheduleEnabled() ||
                AppConfig.isCategoryColorInScheduleEnabled();

        // The date transformer and formatter are resolved once from the shared StateProvider and
        // reused for every row in bindTimeText.
        StateProvider stateProvider =
                ProductCore.getInstance().getComponent(StateProvider.class);
        dateRangeCalculator = stateProvider.getDetailState().getTransformer();
        dateRangeFormatter = stateProvider.getViewState().create();

    }

    /**
     * Turns a row view's tag into an event id. Integer and Long tags are widened, an Event tag
     * yields its serial, and a null or any other tag gives -1. getTagId delegates here.
     */
    public static long tagToId(View v) {

        long eventId = -1;
        Object tag = v.getTag();

        if (tag != null) {
            if (tag instanceof Integer) {
                eventId = Long.valueOf(((Integer) tag).intValue());
            } else if (tag instanceof Long) {
                eventId = (Long) tag;
            } else if (tag instanceof Event) {
                eventId = ((Event) tag).getSerial();
            }
        }

        return eventId;

    }

    /**
     * Open Registration link
     */
    private static void openEventLink(final Context ctx,
                                      final DialogInterface di,
                                      final int which) {

        // Uses the registration link of the app's current event, not of the clicked row; nothing
        // opens when there is no current event or its link has no text.
        final EventDTO currentEvent =
                ProductCore.getInstance().getComponent(AppInfoProvider.class)
                        .getAppInfo().getCurrentEvent();
        if (currentEvent != null) {
            if (AppUtil.hasText(currentEvent.getRegistrationLink())) {
                AppUtil.openLinkWithScheme(ctx, currentEvent.getRegistrationLink(),
                        false);
            }
        }
    }

    public void setGroupByTime(boolean grpByTime) {
        this.groupByTime = grpByTime;
    }

    /**
     * @param showFavorite the showFavorite to set
     */
    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    @Override
    protected long getTagId(View v) {
        return tagToId(v);
    }

    public void setShowDetailsHeader(boolean showDetailsHeader) {
        this.showDetailsHeader = showDetailsHeader;
    }

    public void setGroupByName(boolean groupByName) {
        this.groupByName = groupByName;
    }

    public void setSortByName(boolean sortByName) {
        this.sortByName = sortByName;
    }

    /**
     * Picks the subtitle by priority: the restricted-subtitle string for a disabled row, else the
     * event's own subtitle when non-empty, else venueInfo, which bindView passes as the venue
     * name. For example, an empty subtitle with venue "Hall A" shows "Hall A".
     */
    protected void bindSubtitle(FeatureRestrictions.AccessState accessState,
                                ViewCache cache, final Context c,
                                String subtitle,
                                final String venueInfo,
                                final String venuePictureUrl) {

        String msg = venueInfo;
        if (accessState == FeatureRestrictions.AccessState.DISABLED) {
            msg = c.getString(StringRes.restrictedSubtitle);
        } else if (TextUtils.isEmpty(subtitle) == false) {
            msg = subtitle;
        }

        setText((TextView) cache.getView(ResourceIds.subtitleText), msg);
    }

    /**
     * Bind the event thumbnail
     *
     * @param cache
     * @param url
     */
    protected void bindEventImage(final Context context, final ViewCache cache,
                                  final String url) {
        // Loads the URL into the thumbnail through the image loader, keyed by the holder's view
        // type (set to the event id in bindView), with the event placeholder. When config turns
        // thumbnails off, the thumbnail is hidden instead; nothing happens if the layout has no
        // thumbnail.
        ImageView imageView = (ImageView) cache.getView(ResourceIds.thumbnail);
        if (imageView != null) {
            if (AppConfig.isEventRowThumbnailShown()) {
                Drawable drawable = ViewUtil
                        .getPlaceholderDrawable(context, ViewUtil.PlaceholderType.EVENT);
                imageLoader.load(cache.getViewType(),
                        imageView, url, drawable);
            } else {
                setVisible(imageView, false);
            }
        }
    }

    /**
     * An icon that bindTopRightImage stored on the top-right image's tag wins over a lookup by
     * name from avatarURL. The placeholder view is shown only when a drawable is found, and hidden
     * otherwise.
     */
    protected void bindPlaceholderImage(final Context c, ViewCache holder,
                                        String avatarURL) {

        ImageView imageView = (ImageView) holder.getView(ResourceIds.topRightImage);
        Drawable d;
        if (imageView != null && imageView.getTag(ResourceIds.placeholderImage) != null) {
            d = (Drawable) imageView.getTag(ResourceIds.placeholderImage);
            // Clearing the tag makes the stash one-shot, so a recycled row does not show a stale
            // icon.
            imageView.setTag(ResourceIds.placeholderImage, null);
        } else {
            d = ResourceHelper.getDrawableByName(c, avatarURL);
        }
        final ImageView avatarImage = (ImageView) holder
                .getView(ResourceIds.placeholderImage);

        if (d != null) {
            setVisible(avatarImage, true);
            setImage(null, avatarImage, d);
        } else {
            setVisible(avatarImage, false);
        }
    }

    public void setCondensedTime(boolean condensedTime) {
        this.condensedTime = condensedTime;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The base class binds first; every field below is read from the same cursor row, so the
        // cursor must stay at this position.
        super.bindView(view, context, cursor);

        // Ticks the image loader once per bound row, alongside recordFrame in newView and attach
        // in getView.
        imageLoader.onFrameTick();
        // The ViewCache stored on the row under viewCacheTag holds the child views that each bind
        // method looks up.
        ViewCache holder = (ViewCache) view.getTag(ResourceIds.viewCacheTag);

        // read fields from cursor
        final int eventId = cursor.getInt(Event.getEventColumns().indexOfName("_id"));
        String name = cursor
                .getString(Event.getEventColumns().indexOfName("event.name"));
        String timeStart = cursor.getString(Event.getEventColumns()
                .indexOfName("event.time_start"));
        String timeStop = cursor.getString(Event.getEventColumns()
                .indexOfName("event.time_stop"));
        String timeDisplay = cursor.getString(Event
                .getEventColumns().indexOfName("event.time_display"));

        // WhatsOnColumns
        final int whatsOnEnabled = cursor.getInt(Event
                .getEventColumns().indexOfName("event.show_whatson"));

        final String avatarURL =
                cursor.getString(Event.getEventColumns().indexOfName("event.picture_url"));
        final String eventInfo =
                cursor.getString(Event.getEventColumns().indexOfName("event.subtitle"));
        // A missing or non-numeric registration requirement counts as 0, which hides the
        // registration status in bindTopRightImage.
        int registrationReq = ValueUtil.parseIntOr(
                cursor.getString(Event.getEventColumns()
                        .indexOfName("event.registration_requirement")), 0);
        final String originalSerial = cursor.getString(Event
                .getEventColumns().indexOfName("event.original_serial"));
        // The video column is optional: a negative index yields a null link, which hides the play
        // button.
        int videoColumn = Event.getEventColumns().indexOfName("video_link");
        final String videoLink =
                (videoColumn > -1) ? cursor.getString(videoColumn) : null;

        // Only a display style of exactly 1 highlights the row; any other value, including
        // unparsable text, keeps the normal background.
        boolean displayStyle = ValueUtil.parseIntOr(
                cursor.getString(Event.getEventColumns().indexOfName("event.display_style")),
                0) == 1;

        // colors
        int[] gradientColors = new int[]{ContextCompat
                .getColor(context, ResIdsFirst.defaultSeparatorColor), 0, 0, 0};
        try {
            cursor.getColumnIndexOrThrow("allowed");
        } catch (Exception e) {
            AppLog.verbose("EventAdapter", "Error in " +
                    "bindView");
        }

        int isAllowed = AllowedState.enabled.dbColumnValue;

        String mainEventCategoryBackgroundColor = "";
        String mainEventCategoryBackgroundColors[] = {null};
        // Only the first slot of gradientColors is used. It starts as the default separator colour
        // and is replaced by the category colour when category colours are on, or by a colour
        // parsed from event.left_image_url when that field exists.
        if (AppConfig.isCategoryColorInScheduleEnabled()) {

            // Each lookup is wrapped because either column name may be absent; when both resolve,
            // the second read overwrites the first.
            try {
                mainEventCategoryBackgroundColors[0] = cursor.getString(Event
                        .getEventColumns()
                        .indexOfName("main_event_category__background_color"));
            } catch (Exception e) {
                AppLog.error("com.selbero.azimov.adapter.EventAdapter",
                        "Column main_event_category__background_color is missing");
            }
            try {
                mainEventCategoryBackgroundColors[0] = cursor.getString(Event
                        .getEventColumns()
                        .indexOfName("main_event_category.background_color"));
            } catch (Exception e) {
                AppLog.error("com.selbero.azimov.adapter.EventAdapter",
                        "Column main_event_category.background_color is missing");
            }

            String[] allMyBgColors = new String[0];
            // The category colour may be a comma-separated list. The first entry that parses as a
            // hex colour wins, so an unparsable first entry falls through to the next one. A null
            // or empty value leaves the default colour.
            if (!Objects.isNull(mainEventCategoryBackgroundColors[0])
                    && !mainEventCategoryBackgroundColors[0].isEmpty()
            ) {
                mainEventCategoryBackgroundColor =
                        mainEventCategoryBackgroundColors[0];
                allMyBgColors =
                        mainEventCategoryBackgroundColor.split(",");
            }

            for (String bgc : allMyBgColors) {
                Integer gradientColor =
                        ViewUtil.parseHexColor(bgc);
                if (gradientColor != null) {
                    gradientColors[0] = gradientColor;
                    break;
                }
            }

        } else if (SqliteDB.fieldExists("event",
                "event.left_image_url")) {
            // If the left image value does not parse as a colour, the default separator colour
            // stays.
            Integer gradientColor = ViewUtil.parseHexColor(cursor.getString(
                    Event.getEventColumns().indexOfName("event.left_image_url")));
            if (gradientColor != null) {
                gradientColors[0] = gradientColor;
            }
        }

        final long venueSerial = cursor
                .getLong(Event.getEventColumns().indexOfName("venue.serial"));
        String venueAddress = cursor.getString(Event
                .getEventColumns().indexOfName("venue.address_street"));
        final Double latitude = cursor.getDouble(Event
                .getEventColumns().indexOfName("venue.gps_lat"));
        final Double longitude = cursor.getDouble(Event
                .getEventColumns().indexOfName("venue.gps_long"));
        String venueName = cursor.getString(Event
                .getEventColumns().indexOfName("venue.name"));
        String venueHierarchy =
                cursor.getString(Event.getEventColumns().indexOfName("main_parent.name"));
        String venuePictureUrl =
                cursor.getString(Event
                        .getEventColumns().indexOfName("venue.picture_url"));
        // An empty venue name falls back to the default venue label. Otherwise a non-empty parent
        // name is appended, e.g. "Room 2" and "Building A" give "Room 2 – Building A". The parent
        // is never appended to the default label.
        if (TextUtils.isEmpty(venueName)) {
            venueName = Venue.getDefaultVenueLabel();
        } else if (TextUtils.isEmpty(venueHierarchy) == false) {
            venueName += " – " + venueHierarchy;
        }

        // getFallbackPictureUrl returns null in this class, so rows use the top-right image column
        // unless a subclass supplies a URL; an index of 0 or below skips the column.
        String fallback = getFallbackPictureUrl(context, eventId);
        if (fallback == null && topRightImageId > 0) {
            fallback = cursor.getString(topRightImageId);
        }

        final String[] imageUrls = new String[]{fallback};

        // The tag and availability are bound first because the favourite button and the subtitle
        // depend on the returned access state.
        bindTag(view, eventId);
        FeatureRestrictions.AccessState accessState =
                bindAvailability(view, holder, isAllowed);
        bindDetailsHeader(holder, cursor);

        // This id-only model is what bindFavorite, bindTimeText and bindTopRightImage receive.
        final Event model = new Event(eventId);

        bindFavorite(model, holder, gradientColors[0], accessState);

        holder.setViewType(eventId);

        // finally bind data in UI
        if (eventId != holder.getViewType()) {
            return;
        }

        // event image
        bindEventImage(context, holder, avatarURL);

        // time and information fields
        bindTimeText(model, timeDisplay, holder);

        // Event name
        bindEventName(holder, name);
        // Eventinfo (right top)
        bindSubtitle(accessState, holder, context, eventInfo, venueName,
                venuePictureUrl);

        // Registration required
        bindTopRightImage(holder, registrationReq, context, model);
        // Location
        bindVenueLocation(latitude, longitude, venueAddress, context, holder);
        // display style
        bindDisplayStyle(holder, displayStyle);
        // bind video links
        bindVideoLink(context, holder, videoLink, name);

        // finally image
        bindPlaceholderImage(context, holder, imageUrls[0]);
    }

    /**
     * Hands convertView, which may be null for a new row, to the image loader after the base class
     * has produced the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        imageLoader.attach(convertView);

        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        imageLoader.recordFrame();
        return view;
    }

    /**
     * Format date
     *
     * @param date
     * @return
     */
    protected String formatDate(final Date date) {
        // Produces a yyyy.MM.dd key in the app time zone; bindDetailsHeader compares two of these
        // to tell whether consecutive events fall on the same day.
        final SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        sdf.setTimeZone(DateUtil.appTimeZone());
        return sdf.format(date);
    }

    /**
     * Format for section label
     *
     * @param date
     * @return
     */
    protected String formatTimeLabel(final Date date) {
        // Header label text in the day-header pattern from AppConfig, in the app time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat(
                AppConfig.getFavoritesEventsDayHeader(), Locale.getDefault());
        sdf.setTimeZone(DateUtil.appTimeZone());
        return sdf.format(date);
    }

    /**
     * Format for accessibility labels
     *
     * @param date
     * @return
     */
    protected String formatAccessibilityTime(final Date date) {
        // Spoken form of the day, used as the day header's content description.
        final DateFormat dateFormat =
                DateUtil.createLocalFormat(DateUtil.appTimeZone());
        return dateFormat.format(date);
    }

    protected void bindTimeText(final Event model,
                                final String timeDisplay,
                                final ViewCache holder) {

        // The format is chosen by priority. Hybrid time zone mode converts start and end through
        // the date transformer and formats the zoned pair; otherwise condensedTime picks the
        // with-zone format; otherwise the default range format is used. Each path receives
        // timeDisplay.
        final String timeRangeTxt;
        if (AppConfig.isHybridTimeZoneEnabled()) {
            Pair<ZonedDateTime, ZonedDateTime> r =
                    dateRangeCalculator.convertRange(
                            model.getStartDate(), model.getEndDate());
            timeRangeTxt = dateRangeFormatter.formatEventListTime(
                    r.getFirst(), r.getSecond(), timeDisplay);
        } else if (condensedTime) {
            timeRangeTxt = com.selbero.azimov.model.Event.formatDateTimeWithZone(
                    model.getStartDate(), model.getEndDate(), timeDisplay);
        } else {
            timeRangeTxt = com.selbero.azimov.model.Event.formatDateRangeDefault(
                    model.getStartDate(), model.getEndDate(), timeDisplay);
        }

        TextView timeRangeView = (TextView) holder
                .getView(ResourceIds.timeText);
        setText(timeRangeView, timeRangeTxt);
        // The content description is the same text with its date separator replaced, for screen
        // readers; it is skipped when the layout has no time view.
        if (timeRangeView != null) {
            timeRangeView.setContentDescription(com.selbero.azimov
                    .model.Event.replaceDateSeparator(timeRangeTxt));
        }
    }

    /**
     * Bind location view
     *
     * @param latitude
     * @param longitude
     * @param venueAddress
     * @param context
     * @param holder
     */
    protected void bindVenueLocation(Double latitude, Double longitude,
                                     String venueAddress, Context context, ViewCache holder) {

        // Keeps the location view hidden on every bind.
        View locationView = holder.getView(ResourceIds.locationView);
        setVisible(locationView, false);
    }

    /**
     * bind event name
     *
     * @param holder
     * @param name
     */
    protected void bindEventName(ViewCache holder, String name) {
        setText((TextView) holder.getView(ResourceIds.nameText),
                name);
    }

    @Override
    protected int getSectionColumn(Cursor c) {
        // When sorting by name, sections are keyed on the event name column instead of the base
        // class's choice.
        if (sortByName) {
            return com.selbero.azimov.model.Event.getEventColumns()
                    .indexOfName("event.name");
        }
        return super.getSectionColumn(c);
    }

    /**
     * Dims the row and swaps its click listener when the event is disabled.
     *
     * @param holder
     * @param isAllowed
     */
    protected FeatureRestrictions.AccessState bindAvailability(View view, ViewCache holder,
                                                               int isAllowed) {
        // Starts as NORMAL and becomes DISABLED only when the row content view exists and
        // isAllowed equals the disabled database value. A row without a content view keeps NORMAL
        // and its listener unchanged.
        FeatureRestrictions.AccessState accessState = FeatureRestrictions.AccessState.NORMAL;

        View item = holder.getView(ResourceIds.rowContent);
        if (item != null) {
            if (isAllowed == AllowedState.disabled.dbColumnValue) {
                // Disabled rows are half transparent and a tap opens the registration dialog. Both
                // branches reset alpha and listener because row views are recycled.
                item.setAlpha(0.5f);
                bindClickListener(view, disabledClickListener);
                accessState = FeatureRestrictions.AccessState.DISABLED;
            } else {
                item.setAlpha(1f);
                bindClickListener(view, clickListener);
            }
        }

        return accessState;
    }

    protected void bindFavorite(Event model, ViewCache holder,
                                int gradientColor, FeatureRestrictions.AccessState accessState) {
        FavoriteView button = (FavoriteView) holder
                .getView(ResourceIds.favoriteButton);

        // The button is bound to the event with the host activity. Its separator takes the row's
        // first gradient colour and is visible only when favoritesEnabled is true. A disabled
        // row's button is made non-clickable.
        if (button != null) {
            if (showFavorite) {

                    button.bindToItem(model, "btn_favorite", host);
                    button.setSeparatorColor(gradientColor);
                    button.setSeparatorVisible(favoritesEnabled);

                if (accessState == FeatureRestrictions.AccessState.DISABLED) {
                    button.setClickable(false);
                }
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    protected void bindDetailsHeader(ViewCache holder, Cursor c) {
        LinearLayout layout = (LinearLayout) holder
                .getView(ResourceIds.headerContainer);

        if (layout == null) {
            return;
        }

        // The container is cleared and hidden first because rows are recycled; a header appears
        // only when a branch below adds a view and makes the container visible.
        layout.setVisibility(View.GONE);
        layout.removeAllViews();
        // The details header goes only on the first row (position 0 or below).
        if (showDetailsHeader && c.getPosition() <= 0) {

            String detailsHeader = TextUtils.isEmpty(detailsTitle) ?
                    SemanticStrings
                            .getSearchEventHeaderM() :
                    detailsTitle;

            ViewUtil.AlertDialogBuilder builder =
                    ViewUtil.AlertDialogBuilder.fromString(context, detailsHeader)
                            .setSidePadding(indent);
            if (detailsStyle) {
                builder.setMessage("details_");
            }
            View v = builder.build();

            layout.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setVisibility(View.VISIBLE);
        }

        // Time grouping wins over name grouping; either can add a header after the details header
        // in the same container.
        if (groupByTime) {

            // get time
            final int pos = c.getPosition();
            final String timeStart = c.getString(Event
                    .getEventColumns().indexOfName("event.time_start"));
            // The TBA flag is read only when the event table has an is_tba field; otherwise every
            // row is treated as timed.
            final boolean eventIsTBA = SqliteDB.fieldExists("event", "event.is_tba")
                    && c.getInt(Event.getEventColumns().indexOfName("event.is_tba")) != 0;

            if (eventIsTBA) {
                // Peeks at the previous row. At position 0 this moves before the first row, but
                // the pos <= 0 test short-circuits, so that row is never read. A header is added
                // only at the start of a run of TBA rows: for timed, TBA, TBA, one header goes
                // above the second row.
                c.moveToPosition(pos - 1);
                boolean addHeader = pos <= 0 || c.getInt(Event.getEventColumns().indexOfName("event.is_tba")) == 0;
                c.moveToPosition(pos);

                if (addHeader) {
                    String tba = SemanticStrings.getFavoritesTbaSection();
                    View v = ViewUtil.AlertDialogBuilder.fromString(context, tba)
                            .setSidePadding(indent).build();

                    layout.addView(v, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setOnClickListener(null);
                    layout.setClickable(false);
                    layout.setVisibility(View.VISIBLE);
                }

            } else if (timeStart != null) {

                // If parsing fails, the calendar keeps the current time, so the row is grouped
                // under today.
                Date start = DateUtil.parseUtcDateTime(timeStart);
                // get calendar for date
                Calendar calEventDay = Calendar.getInstance(DateUtil
                        .appTimeZone());
                if (start != null) {
                    calEventDay.setTime(start);
                }
                // if parties are grouped per conference date based on hours
                if (calEventDay.get(Calendar.HOUR_OF_DAY) <
                        DateUtil.firstDayOfWeek()) {
                    calEventDay.add(Calendar.DAY_OF_YEAR, -1);
                }

                boolean createSection = false;

                // The first row always opens a section. Later rows open one only when their
                // yyyy.MM.dd key differs from the previous row's, and the cursor is then moved
                // back to pos.
                if (pos <= 0) {
                    createSection = true;
                } else {
                    // get previous item
                    c.moveToPosition(pos - 1);

                    // get previous date
                    Date prevStart = DateUtil
                            .parseUtcDateTime(c.getString(Event
                                    .getEventColumns().indexOfName("event.time_start")));
                    Calendar calPrevDay = Calendar.getInstance(DateUtil
                            .appTimeZone());
                    if (prevStart != null) {
                        calPrevDay.setTime(prevStart);
                    }
                    if (calPrevDay.get(Calendar.HOUR_OF_DAY) <
                            DateUtil.firstDayOfWeek()) {
                        calPrevDay.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    String currDate = formatDate(calEventDay.getTime());
                    String prevDate = formatDate(calPrevDay.getTime());

                    // if is new date we show
                    createSection = !prevDate.equalsIgnoreCase(currDate);

                    // move to correct pos
                    c.moveToPosition(pos);
                }

                // An empty start time never gets a header. The header container loses its click
                // listener, is made non-clickable and is given the spoken date as its content
                // description.
                if (createSection && !TextUtils.isEmpty(timeStart)) {

                    // get label for header
                    String date = formatTimeLabel(calEventDay.getTime());

                    View v = ViewUtil.AlertDialogBuilder
                            .fromString(context, date)
                            .setSidePadding(indent).build();

                    layout.addView(v, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setOnClickListener(null);
                    layout.setClickable(false);
                    layout.setVisibility(View.VISIBLE);
                    layout.setContentDescription(formatAccessibilityTime(calEventDay
                            .getTime()));
                }
            }
        } else if (groupByName) {
            final int pos = c.getPosition();
            final String nameIndex = c.getString(Event
                    .getEventColumns().indexOfName("event.name_index"));
            boolean createSection = true;

            // For later rows, a section starts only when both the previous and current name_index
            // are non-empty and differ ignoring case: "A" after "a" gives none, "B" after "A"
            // gives one, and an empty previous index suppresses the header.
            if (pos > 0) {
                c.moveToPosition(pos - 1);
                final String prevNameIndex = c.getString(Event
                        .getEventColumns().indexOfName("event.name_index"));
                createSection = !TextUtils.isEmpty(prevNameIndex)
                        && !TextUtils.isEmpty(nameIndex)
                        && !prevNameIndex.equalsIgnoreCase(nameIndex);

                c.moveToPosition(pos);
            }

            // The first row always qualifies, but an empty name_index still adds no header.
            if (createSection && !TextUtils.isEmpty(nameIndex)) {
                View v = ViewUtil.AlertDialogBuilder
                        .fromString(context, nameIndex)
                        .setSidePadding(indent).build();

                layout.addView(v, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Highlighted rows get the theme's highlighted background. Other rows call the base class
     * getRowBackground directly, because this class's own override returns null.
     */
    protected void bindDisplayStyle(final ViewCache holder, boolean displayStyle) {
        View item = holder.getView(ResourceIds.rowContent);
        if (displayStyle) {
            setBackground(item, ThemeResources.DrawableBuilder
                    .create(context)
                    .withResource(
                            ResIdsFirst.highlightedRowBackground).build());
        } else {
            setBackground(item, super.getRowBackground(context));
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.eventRow;
    }

    public void setDetailsTitle(String title) {
        this.detailsTitle = title;
    }

    /**
     * The thumbnail doubles as the play target. With a video link, the play button shows and, when
     * quick play is enabled in config, tapping the thumbnail opens the link. Without a link, the
     * play button is hidden and the thumbnail's click listener is removed. Nothing changes if the
     * layout has no thumbnail.
     */
    protected void bindVideoLink(final Context ctx, final ViewCache holder,
                                 final String videoLink, final String name) {
        View imageView = holder
                .getView(ResourceIds.thumbnail);
        if (imageView != null) {
            if (!TextUtils.isEmpty(videoLink)) {
                View btnPlay = holder
                        .getView(ResourceIds.playButton);
                setVisible(btnPlay, true);
                if (AppConfig.isQuickPlayScheduleListPlayEnabled()) {
                    imageView.setOnClickListener(view -> openLinkOnClick(videoLink, view));
                }
            } else {
                View btnPlay = holder
                        .getView(ResourceIds.playButton);
                setVisible(btnPlay, false);
                View v = holder.getView(ResourceIds.thumbnail);
                if (v != null) {
                    v.setOnClickListener(null);
                    v.setClickable(false);
                }
            }
        }

    }

    /**
     * Empty URLs are ignored; otherwise the host activity shows the link through
     * ModelBase.raiseVolumeAndShow.
     */
    private void openLinkOnClick(String url, View view) {
        if (!TextUtils.isEmpty(url)) {
            ModelBase.raiseVolumeAndShow(host, url);
        }
    }

    /**
     * Shown when a disabled row is tapped. The positive button opens the current event's
     * registration link, and the negative button only lets the dialog close.
     */
    private void showRegistrationDialog(final View v) {
        final Context context = host;

        final Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(StringRes.registrationDialogTitle)
                .setMessage(context.getString(StringRes.registrationDialogMessage, ""))
                .setNegativeButton(StringRes.registrationDialogNegative,
                        EventCursorAdapter::onDialogCancel)
                .setPositiveButton(StringRes.registrationDialogPositive,
                        (dialoginterface, i) -> openEventLink(context, dialoginterface,
                                i)).create();
        dialog.show();
    }

    private static void onDialogCancel(DialogInterface dialoginterface,
                                       int i) {

    }

    /**
     * Top right image
     *
     * @param viewCache            cache with views
     * @param registrationReq      the requirement
     * @param context              context
     * @param eventModel           event
     */
    protected void bindTopRightImage(final ViewCache viewCache,
                                     int registrationReq,
                                     Context context,
                                     Event eventModel) {

        // Returns early, leaving the status text untouched, when the layout has no top-right
        // image.
        final TextView statusTextView = (TextView) viewCache
                .getView(ResourceIds.registrationStatusText);

        final ImageView statusImageView = (ImageView) viewCache
                .getView(ResourceIds.topRightImage);
        if (statusImageView == null) {
            return;
        }

        // A positive requirement asks ProductCore for the row's ViewStyle, using an empty
        // ViewStyle when none is made. Its label, badge count and normal icon feed the status
        // text.
        if (registrationReq > 0) {

            ViewStyle style = ProductCore
                    .getInstance().createInitializer(context, eventModel);
            if (style == null) {
                style = new ViewStyle();
            }

            final String btnTitle = style.label;
            final Integer msgCount = style.badgeCount;

            Drawable normalIcon = style.normalIcon;
            Drawable selectedIcon = style.selectedIcon;

            // When the theme value registration_required_hide_top_right_image is 1, the selected
            // icon is stored on the image's tag instead of being shown; bindPlaceholderImage later
            // shows it in the placeholder view.
            if (ThemeResources.getIntValue(
                    "registration_required_hide_top_right_image", 0) == 1) {
                statusImageView.setTag(ResourceIds.placeholderImage, selectedIcon);
            } else {
                statusImageView.setImageDrawable(selectedIcon);
            }

            // The status text shows when there is a label or a normal icon.
            setVisible(statusTextView, AppUtil.hasText(btnTitle) || normalIcon != null);
            setTextStyle(statusTextView, btnTitle, msgCount, normalIcon);

        } else {
            // Rows without a requirement hide the status text and clear the icon, undoing any
            // state left by a recycled row.
            setVisible(statusTextView, false);
            statusImageView.setImageDrawable(null);
        }
    }

    /**
     * Item ids are list positions, not the cursor's _id column.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Subclass hook; a null result lets bindView fall back to the top-right image column.
     */
    protected String getFallbackPictureUrl(Context ctx, long eventId) {
        return null;
    }

    /**
     * Returns null so this class adds no row background of its own; bindDisplayStyle calls the
     * base version explicitly.
     */
    @Override
    protected android.graphics.drawable.Drawable getRowBackground(Context context) {
        return null;
    }

    /**
     * Bound to this adapter; bindAvailability installs it on disabled rows.
     */
    public View.OnClickListener disabledClickListener = this::showRegistrationDialog;
}
