/*
 * Represents one event row and its related data. Scalar fields are filled lazily: getters call
 * ensureLoaded, which reaches load, which builds the shared static details reader once and
 * hydrates this instance from a single-row query. Static and instance builders produce
 * SqlCursorLoader queries for event lists, child events, group members, event types and sponsors.
 * All of these select the column list cached by getEventColumns, and they add Allowed and
 * category-colour joins only when the table exists or the config asks for them. Date helpers turn
 * start and end times into display labels, following the app time zone, the device time zone and
 * config flags.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.model.types.AllowedState;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.dispatch.Dispatcher;
import app.engagement.DatedEntry;
import app.engagement.EventFavorites;
import app.res2.StringRes;
import app.util.DateUtil;
import app.util.NameList;
import app.util.AppLog;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.util.ValueUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

/** An event entity backed by the event table. */
public class Event extends ModelBase implements Serializable {

    /** The bare minimum of columns we use in the database */
    protected static final NameList baseColumns =
            new NameList(
                    "event.serial _id",
                    "event.name",
                    "event.time_start",
                    "event.time_stop",
                    "event.show_whatson",
                    "event.picture_url",
                    "event.subtitle",
                    "event.time_display",
                    "event.access_restriction",
                    "event.access_effect",
                    "event.registration_requirement",
                    "event.original_serial",
                    "event.display_style",
                    "event.name_index",
                    "venue.serial",
                    "venue.address_street",
                    "venue.name",
                    "venue.gps_lat",
                    "venue.gps_long",
                    "venue.picture_url",
                    "main_parent.name");
    /** A name list of columns used in the entity, built on first use */
    private static NameList columnsCache;
    /**
     * These fields start empty and are filled by the reader built in prepareDetailsQuery, so the
     * getters below call ensureLoaded before reading them.
     */
    Date startDate;
    Date endDate;
    /**
     * A value of 0 means the details row had no event type, which makes loadEventTypeId fall back
     * to the links table.
     */
    int eventTypeId;
    int venueId;
    int topFilterRef;
    private boolean showWhatsOn;
    /**
     * Parsed from column 9 of the details query, defaulting to 0 when the value is not numeric,
     * and returned by getExtraCount.
     */
    private int registrationRequirement;
    private boolean isTba;
    /** String identifying a related group of events */
    private String groupEvent;

    /**
     * Filled once by getCategorySerials; after that, even an empty list is returned without
     * querying again.
     */
    private List<String> categorySerials;

    /**
     * Shared by every Event instance; prepareDetailsQuery creates it on the first load and reuses
     * it afterwards.
     */
    private static DataObject.EntityCursorReader detailsQuery;

    public Event(long serial) {
        super(serial, "event");
    }

    /**
     * Builds a list of columns in the entity database table
     *
     * @return names instance
     */
    public static NameList getEventColumns() {
        // The optional columns depend on config flags and on schema checks made at this first
        // call. Later changes to either are not seen until clearColumnCache resets the cache.
        if (columnsCache == null) {
            // Builds a new list from baseColumns' array, so the additions below do not grow the
            // shared base list.
            final NameList columns = new NameList(baseColumns.toArray());
            if (AppConfig.isQuickPlayScheduleListIconEnabled()) {
                String subQuery =
                        dataExtensionSubquery("videos", "event.serial", "event");
                columns.add("(" + subQuery + ") AS video_link");
            }
            if (AppConfig.isCategoryColorInScheduleEnabled()) {
                // GROUP_CONCAT joins the colours of every matched category with commas. It relies
                // on the main_event_category alias joined by the query builders and on their GROUP
                // BY event.serial.
                columns.add(
                        "GROUP_CONCAT(main_event_category.background_color, ',')"
                                + " main_event_category__background_color");
            }
            // Each optional column is added only when the table has it, so the SELECT does not
            // fail on a database without it.
            if (SqliteDB.fieldExists("event", "event.top_right_image_url")) {
                columns.add("event.top_right_image_url");
            }
            if (SqliteDB.fieldExists("event", "event.left_image_url")) {
                columns.add("event.left_image_url");
            }
            if (SqliteDB.fieldExists("event", "event.is_tba")) {
                columns.add("event.is_tba");
            }
            columnsCache = columns;
        }
        return columnsCache;
    }

    /**
     * Get the list of columns used for event type queries
     *
     * @return event type columns with the entity name
     */
    public static NameList getEventTypeColumns() {
        // Adds the joined entity name as entity_name, which buildEventTypeQuery selects and sorts
        // by.
        NameList columns = new NameList(EventType.getProjection().toArray());
        columns.add("entity.name entity_name");
        return columns;
    }

    /**
     * Look up the serial of an event
     *
     * @param name lookup value
     * @return serial of the matching event
     */
    public static long getSerialByName(String name) {
        return findSerialByOriginal("event", name);
    }

    /**
     * Format an event time
     *
     * @return localizable representation of the date range
     */
    public static String formatDateRangeDefault(Date start, Date end, String deviceTimezone) {

        // Start and end both use the time-only format here, unlike formatDateTimeWithZone, which
        // prints the start as a full timestamp.
        SimpleDateFormat displayFormat = DateUtil.createTimeFormat(DateUtil.appTimeZone());

        // The device time zone string is passed as the default, so a non-empty value is returned
        // as-is instead of a formatted range.
        return formatEventTime(start, end, displayFormat, displayFormat, deviceTimezone);
    }

    /**
     * Format an event time in configured time zone
     *
     * @param start time start
     * @param end time end
     * @return formatted string representation of the event time
     */
    public static String formatDateTimeWithZone(Date start, Date end, String timeZoneLabel) {
        final TimeZone appTimeZone = DateUtil.appTimeZone();
        // The start uses the timestamp format and the end the time format, giving text of the form
        // "<start timestamp> – <end time>".
        return formatEventTime(
                start,
                end,
                DateUtil.createTimestampFormat(appTimeZone),
                DateUtil.createTimeFormat(appTimeZone),
                timeZoneLabel);
    }

    public static String formatEventTime(
            Date start, Date end, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, String defaultTimezone) {
        // Reads the config flags and zones at each call, so a change takes effect on the next
        // formatted label.
        return formatTimeRange(
                start,
                end,
                dateFormat,
                timeFormat,
                defaultTimezone,
                AppConfig.isStartStopTimeDisplayed(),
                AppConfig.isDeviceTimeDisplayed(),
                AppConfig.isTimezoneAlwaysHidden(),
                AppConfig.isZeroMinutesHidden(),
                DateUtil.appTimeZone(),
                DateUtil.defaultTimeZone(),
                DateUtil.nowZoneName(),
                DateUtil.nowLocalZoneName());
    }

    public static String formatTimeRange(
            Date start,
            Date end,
            SimpleDateFormat dateFormat,
            SimpleDateFormat timeFormat,
            String defaultTimezone,
            Boolean showEndTime,
            Boolean useDeviceTime,
            Boolean hideTimezone,
            Boolean hideZeroMinutes,
            TimeZone appTimeZone,
            TimeZone deviceTimeZone,
            String nowZoneName,
            String deviceNowZoneName) {

        // A non-empty default short-circuits all formatting, including the "no date" fallback for
        // a null start.
        if (!TextUtils.isEmpty(defaultTimezone)) {
            return defaultTimezone;
        }
        String dateText;
        if (start != null) {
            // Dropping the end here also removes it from the device-time branch below, so only the
            // start is printed.
            if (!showEndTime) {
                end = null;
            }
            dateText = dateFormat.format(start);
            if (end != null) {
                dateText += " – " + timeFormat.format(end);
            }

            // The same instant is rendered in the app zone and in the device zone; the zone
            // handling below runs only when the two texts differ.
            String nowTz = DateUtil.createTimestampFormat(appTimeZone).format(start);
            String deviceTz = DateUtil.createTimestampFormat(deviceTimeZone).format(start);

            if (!deviceTz.equals(nowTz)) {
                // With device time on, the app-zone text is replaced by a zone-change label, the
                // device-zone start time and end time, and nowZoneName. Otherwise
                // deviceNowZoneName is appended unless time zones are hidden.
                if (useDeviceTime) {

                    SimpleDateFormat timeFormatter = DateUtil.createTimeFormat(deviceTimeZone);

                    String nowTime = timeFormatter.format(start);

                    dateText = DateUtil.timeZoneChangeLabel(start, appTimeZone, deviceTimeZone);
                    dateText += nowTime;

                    if (end != null) {
                        String deviceEndTime = DateUtil.createTimeFormat(deviceTimeZone).format(end);
                        dateText += " – " + deviceEndTime;
                    }

                    dateText += " " + nowZoneName;

                } else if (!hideTimezone) dateText += " " + deviceNowZoneName;
            }
            if (hideZeroMinutes) {
                // Removes every ":00" in the text, so "9:00 – 10:30" becomes "9 – 10:30", and
                // "10:00" becomes "10".
                dateText = dateText.replaceAll(":00", "");
            }
        } else {
            // A null start gives the "no date set" string, whatever the end is.
            dateText = Controller.getAppContext().getString(StringRes.noDateSet);
        }

        return dateText;
    }

    private String formatStartTimeAndDate() {
        // This value is compared against hours of the day in the branches below.
        int firstDayOfWeek = DateUtil.firstDayOfWeek();

        Calendar now = Calendar.getInstance(DateUtil.appTimeZone());
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        // Day key is year * 1000 + day of year; since day of year is at most 366, each day gets a
        // distinct key, e.g. year Y, day 45 gives Y*1000+45.
        int nowDay = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);

        Date eventStart = getStartDate();
        if (eventStart == null) {
            return Controller.getAppContext().getString(StringRes.noDateSet);
        }
        // The instant is set on a UTC calendar, then the calendar is switched to the app zone, so
        // the hour and day fields below are read in the app zone.
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        current.setTime(eventStart);
        current.setTimeZone(DateUtil.appTimeZone());
        int currentHour = current.get(Calendar.HOUR_OF_DAY);
        int currentDay = current.get(Calendar.YEAR) * 1000 + current.get(Calendar.DAY_OF_YEAR);

        Calendar tomorrowCalendar = Calendar.getInstance(DateUtil.appTimeZone());
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        // The year and day-of-year are compared together, so only the same calendar day matches
        // "today"; tomorrow and yesterday match the same way.
        int tomorrowDay =
                tomorrowCalendar.get(Calendar.YEAR) * 1000 + tomorrowCalendar.get(Calendar.DAY_OF_YEAR);
        Calendar yesterdayCalendar = Calendar.getInstance(DateUtil.appTimeZone());
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        int yesterdayDay =
                yesterdayCalendar.get(Calendar.YEAR) * 1000 + yesterdayCalendar.get(Calendar.DAY_OF_YEAR);

        String dateString = "";
        int resId = -1;
        // Same day: the same hour gives "now", and a start hour above 17 (6 PM or later) gives
        // "tonight"; the other labels depend on the hour threshold above.
        if (nowDay == currentDay) {
            if (currentHour == nowHour) {
                resId = StringRes.now;
            } else if (currentHour < firstDayOfWeek && nowHour > firstDayOfWeek) resId = StringRes.earlierToday;
            else if (currentHour > 17) {
                resId = StringRes.tonight;
            } else if (nowHour < firstDayOfWeek) resId = StringRes.laterToday;
            else resId = StringRes.today;
        } else if (currentDay == tomorrowDay) {
            // The next day splits into "tonight", "tomorrow night" (start after 17) and plain
            // "tomorrow".
            if (currentHour < firstDayOfWeek && nowHour >= firstDayOfWeek) resId = StringRes.tonight;
            else if (currentHour > 17) {
                resId = StringRes.tomorrowNight;
            } else resId = StringRes.tomorrow;
        } else if (currentDay == yesterdayDay) {
            // For the previous day, an early start hour with no label falls through to the
            // month-day text, like any other day.
            if (currentHour > firstDayOfWeek && nowHour < firstDayOfWeek) resId = StringRes.lastNight;
            else if (currentHour >= firstDayOfWeek) resId = StringRes.yesterday;
            else {
                // "MMMdd" gives an abbreviated month name directly followed by a two-digit day, in
                // the device locale.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMdd", Locale.getDefault());
                Date startDate = current.getTime();
                dateString = dateFormatter.format(startDate);
            }
        } else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMdd", Locale.getDefault());
            Date startDate = current.getTime();
            dateString = dateFormatter.format(startDate);
        }

        String dayString;
        // -1 is the marker for no string resource, meaning a month-day text was built instead.
        if (resId != -1) {
            dayString = Controller.getInstance().getString(resId);
        } else {
            dayString = dateString;
        }

        // The time is always rendered in the app zone with AM/PM and the zone name, e.g. "Tonight
        // 8:30 PM <zone>".
        SimpleDateFormat hourFormatter = new SimpleDateFormat("h:mm a z", Locale.getDefault());
        hourFormatter.setTimeZone(DateUtil.appTimeZone());

        Date startDate = current.getTime();
        String timeString = hourFormatter.format(startDate);
        return dayString + " " + timeString;
    }

    /**
     * Load the events with the given serials, optionally filtered by display type
     *
     * @param serialsString The matched events serial list
     * @param eventtypesArray Filter of events types (optional)
     * @return created cursor loader
     */
    public static SqlCursorLoader queryBySerialsAndTypes(
            android.content.Context context, List<Long> serialsString, String[] eventtypesArray) {
        // The serials are joined with commas into an IN list; an empty list produces "IN ()".
        String query = " AND event.serial IN (" + TextUtils.join(",", serialsString) + ")";
        // Each type is wrapped in single quotes, so {"a","b"} becomes IN ('a','b'); an empty array
        // adds no type filter.
        if (eventtypesArray.length > 0) {
            query +=
                    " AND event.details_display_type IN ('"
                            + TextUtils.join("','", eventtypesArray)
                            + "')";
        }

        // The fragment starts with " AND" because buildEventQuery appends it after "WHERE 1 ".
        return buildEventQuery(context, query);
    }

    public static SqlCursorLoader queryBySerialStringAndTypes(
            android.content.Context context, String serialsString, String[] eventtypesArray) {
        // The caller's string goes into the IN list unchanged, so it must already be a
        // comma-separated list of serials.
        String query = " AND event.serial IN (" + serialsString + ")";
        if (eventtypesArray.length > 0) {
            query +=
                    " AND event.details_display_type IN ('"
                            + TextUtils.join("','", eventtypesArray)
                            + "')";
        }

        return buildEventQuery(context, query);
    }

    /**
     * Load the filtered cursor of events
     *
     * @param serialsString The list of serials
     * @return created cursor loader
     */
    public static SqlCursorLoader querySerials(android.content.Context context, List<Long> serialsString) {
        String query = " AND event.serial IN (" + TextUtils.join(",", serialsString) + ")";

        return buildEventQuery(context, query);
    }

    /**
     * Appends the given fragment after "WHERE 1 ", so every fragment must begin with AND.
     */
    public static SqlCursorLoader buildEventQuery(Context context, String query) {
        SqlQuery q = new SqlQuery();

        // When the Allowed table exists, the allowed column, its LEFT JOIN and the visibility
        // filter are added together.
        final boolean hasAllowedTable =
                SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "Allowed");
        final String allowedTableField = hasAllowedTable ? ", allowed" : "";

        q.append2("SELECT " + getEventColumns().joinNames() + allowedTableField + " FROM event");
        q.append2(" LEFT JOIN venue ON event.venue = venue.serial");
        q.append2(
                " LEFT JOIN venue AS main_parent ON" + " venue.venue_main_ref = main_parent.serial");
        // Without the left-join option these are inner joins, so events with no category whose
        // background colour is non-empty drop out of the list.
        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            boolean useLeft = AppConfig.isCategoryColorLeftJoinAllowed();

            if (useLeft) {
                q.append2(" LEFT");
            }

            q.append2(
                    " JOIN event_event_category_links AS main_event_event_category_links"
                            + " ON main_event_event_category_links.event = event.serial");

            if (useLeft) {
                q.append2(" LEFT");
            }

            q.append2(
                    " JOIN event_category AS main_event_category"
                            + " ON main_event_category.serial ="
                            + " main_event_event_category_links.event_category"
                            + " AND"
                            + " main_event_category.background_color<>''");
        }
        if (hasAllowedTable) {
            q.append2(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // An empty fragment leaves out the WHERE clause.
        if (!TextUtils.isEmpty(query)) {
            q.append2(" WHERE 1 ");
            q.append2(query);
        }

        // Events with no Allowed row get NULL from the LEFT JOIN and stay; only rows marked with
        // the invisible value are removed.
        if (hasAllowedTable) {
            q.append2(
                    " AND (allowed != "
                            + AllowedState.invisible.getColumnValue()
                            + " OR allowed IS NULL)");
        }

        // Grouping by serial collapses the extra rows from several category links into one row per
        // event, which the GROUP_CONCAT column depends on.
        q.append2(" GROUP BY event.serial");

        // Events are sorted by start time, with name breaking ties.
        q.append2(" ORDER BY event.time_start, event.name");

        return new SqlCursorLoader(context, q);
    }

    public static void clearColumnCache() {
        // The next getEventColumns call rebuilds the list from the current config and schema.
        columnsCache = null;
    }

    /**
     * Load the cursor for event types definitions associated with this event
     *
     * @param context execution context
     * @return cursor loader instance
     */
    public SqlCursorLoader getEventTypeCursor(Context context, boolean applyFilter) {
        return new SqlCursorLoader(context, buildEventTypeQuery(applyFilter));
    }

    public SqlQuery buildEventTypeQuery(boolean applyFilter) {
        SqlQuery q = new SqlQuery();
        // The single "?" in the WHERE clause below is bound to this event's serial by the addArg
        // call at the end.
        q.append2("SELECT DISTINCT " + getEventTypeColumns().joinNames() + " FROM event_type");
        q.append2(
                " JOIN event_event_type_links ON"
                        + " event_type.serial=event_event_type_links.event_type");
        q.append2(
                " LEFT JOIN entity"
                        + " ON event_event_type_links.entity_ref=entity.serial AND"
                        + " event_event_type_links.event_type=event_type.serial");
        q.append2(
                " LEFT JOIN event_type_event_type_category_links"
                        + " ON"
                        + " event_type.serial=event_type_event_type_category_links.event_type");
        q.append2(
                " LEFT JOIN event_type_category"
                        + " ON"
                        + " event_type_category.serial=event_type_event_type_category_links.event_type_category");
        q.append2(" WHERE event_event_type_links.event = ? ");

        // Object types from the config take precedence; entity names are used only when no object
        // types are set, and with neither set no filter is added.
        if (applyFilter) {
            String[] filterObjTypes = null;
            String observatoryFilters = AppConfig.getFeedbackEventTypeLinkObjTypes();
            if (!TextUtils.isEmpty(observatoryFilters)) {
                filterObjTypes = observatoryFilters.split(",");
            }
            if (filterObjTypes == null || filterObjTypes.length == 0) {
                String[] filterEntities = null;
                observatoryFilters = AppConfig.getFeedbackEventTypeLinkEntities();
                if (!TextUtils.isEmpty(observatoryFilters)) {
                    filterEntities = observatoryFilters.split(",");
                }
                if (filterEntities != null && filterEntities.length != 0) {
                    // joinQuoted skips null and empty names, so a setting like "a,,b" filters on
                    // 'a' and 'b'.
                    q.append2(" AND entity.name IN (" + joinQuoted(filterEntities) + ") ");
                }
            } else {
                q.append2(
                        " AND event_type.details_display_type IN ("
                                + joinQuoted(filterObjTypes)
                                + ") ");
            }
        }

        q.append2(" GROUP BY event_type.serial");
        // Sorts by category order, then group, entity and event type order, with names compared
        // case-insensitively.
        q.append2(
                " ORDER BY event_type_category.sort_order,"
                        + " event_type_event_type_category_links.group_name, entity.sort_order,"
                        + " entity_name, event_type.sort_order, event_type.name_last COLLATE"
                        + " NOCASE, event_type.name COLLATE NOCASE");

        // This is the only argument and matches the single "?" placeholder.
        q.addArg(Long.toString(getSerial()));
        return q;
    }

    /**
     * Get the serial id of the event type associated with this event, querying the links table if
     * the loaded data has none
     *
     * @return event type serial or 0 if no event type was found
     */
    public int loadEventTypeId() {

        // Loading fills eventTypeId from the event's event_type column; the links table is
        // consulted only when that column gave 0.
        ensureLoaded();

        if (eventTypeId == 0) {
            // The result is stored, so later calls skip the query unless it again returned 0.
            eventTypeId =
                    getIntPref("SELECT event_type FROM event_event_type_links" + " WHERE event=" + getSerial(), 0);
        }

        return eventTypeId;
    }

    public List<String> getCategorySerials() {
        if (categorySerials != null) {
            return categorySerials;
        }

        // If the query fails, queryCategorySerials returns null; the loop below then throws, the
        // catch logs it, and an empty list is cached and returned.
        Cursor cursor = queryCategorySerials();
        categorySerials = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                String categorySerial = cursor.getString(0);
                // Null or empty serials are left out of the list.
                if (!TextUtils.isEmpty(categorySerial)) {
                    categorySerials.add(categorySerial);
                }
            }
        } catch (Exception e) {
            AppLog.verboseWithError("Event", "Exception in getCategoriesSerials()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categorySerials;
    }

    /**
     * Gets the category with color associated with this event, if no such category exists, or this
     * event is unassociated with categories, it returns null.
     *
     * @return category with color
     */
    public EventCategory getColoredCategory() {
        // short-cut if category color not supported
        boolean supported =
                SqliteDB.fieldExists("event_category", "event_category.background_color");
        // Without a background_color column the query below would fail, so null is returned first.
        if (!supported) {
            return null;
        }

        try {
            // Binds ?1 to this serial and takes one linked category with a non-null colour; with
            // LIMIT 1 and no ORDER BY, which one is not fixed.
            Cursor cursor =
                    DatabaseAccess.getDatabaseWrapper()
                            .rawQueryArgs(
                                    "SELECT event_category.serial FROM event_category "
                                            + "JOIN event_event_category_links ON"
                                            + " event_category ="
                                            + " event_category.serial"
                                            + " WHERE event = ?1 AND event_category.background_color"
                                            + " IS NOT NULL"
                                            + " LIMIT 1",
                                    new String[] {String.valueOf(getSerial())});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return new EventCategory(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        } catch (Throwable e) {
            // Any error while querying is logged, and the method returns null.
            AppLog.debugWithError("Event", "getCategoryWithColor()", e);
        }
        return null;
    }

    @Override
    public int getExtraCount() {
        ensureLoaded();
        // Returns the registration requirement value, which is 0 when the stored value is not
        // numeric.
        return registrationRequirement;
    }

    /**
     * Get the date & time label text
     *
     * @return text that describes date and time
     */
    public String getFormattedDates() {
        // Passes a null label so the range is always formatted rather than replaced.
        return formatDateTimeWithZone(getStartDate(), getEndDate(), null);
    }

    /**
     * Get the display time of the event. Return the time_display column or the date string formed
     * from the start and end time.
     *
     * @see #getFormattedDates
     * @return string with displayed time
     */
    public String getDisplayTime() {
        final String timeDisplay = getTimeDisplay();
        // A non-empty time_display value overrides the computed date range.
        return TextUtils.isEmpty(timeDisplay) ? getFormattedDates() : timeDisplay;
    }

    /**
     * Get the start time in milliseconds
     *
     * @return start time or -1 if the event has no start date
     */
    public long getStartTimeMillis() {
        ensureLoaded();
        if (startDate == null) {
            // -1 marks a missing start date, so callers must check for it before treating the
            // result as a time.
            return -1;
        }

        return startDate.getTime();
    }

    /**
     * Is this event pinned
     *
     * @return true if this event is pinned/favorited
     */
    @Override
    public boolean isPinned() {
        // The favourite state lives in EventFavorites keyed by serial, not in the loaded fields.
        return EventFavorites.isFavorite(serial);
    }

    public String getTimeDisplay() {
        // Returns "" when the event table lacks the time_display column, so the read below never
        // targets a missing column.
        final boolean hasTimeDisplay =
                SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "event", "time_display");
        return !hasTimeDisplay ? "" : getStringOrDefault("time_display", "");
    }

    public String getGroupEvent() {
        ensureLoaded();
        return groupEvent;
    }

    @Override
    public int getOptionCount(Context context, int value) {
        // Delegates to EventFavorites with this event and the given value.
        return EventFavorites.cycleFavoriteState(this, value);
    }

    @Override
    public void submitLoad() {

        // Unless the detail view is forced, an event with no speaker match loads its event type
        // instead, and this event's own submitLoad is skipped.
        if (!AppConfig.isDetailEventViewForced()) {
            final long eventId = getEventTypeIdById(serial);
            if (!ModelBase.hasSpeakerMatch(serial, eventId)) {
                new EventType(eventId).submitLoad();
                return;
            }
        }

        super.submitLoad();
    }

    @Override
    public String getOriginalSerial() {
        ensureLoaded();
        return originalSerial;
    }

    @Override
    protected String parseMatch(
            Context context,
            String text,
            Map<String, String> values,
            String match,
            String token,
            boolean urlEncode) {
        // Only this token is handled here; its match is replaced by the relative day and time from
        // formatStartTimeAndDate.
        if (token.equals("start_time_and_date_display")) {
            return text.replace(match, formatStartTimeAndDate());
        }
        return super.parseMatch(context, text, values, match, token, urlEncode);
    }

    /** Is this event marked as to be announced */
    public boolean isTba() {
        ensureLoaded();
        return isTba;
    }

    @Override
    protected String parseColumnMatch(
            String text,
            Map<String, String> values,
            String match,
            String expression,
            String entityType,
            String field,
            boolean urlEncode) {
        // Venue fields are read through a Venue built from this event's venue id, and are
        // URL-encoded as UTF-8 when requested.
        if (entityType.equals("venue")) {
            long venueId = getVenueId();
            String value = new Venue(venueId).getString3(field);
            if (urlEncode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AppLog.debugWithError("Event", "parseMatch", e);
                }
            }
            return text.replace(match, value);
        }
        return super.parseColumnMatch(text, values, match, expression, entityType, field, urlEncode);
    }

    /** Falls back to the event type's big picture when the event has none */
    @Override
    public String getSecondaryText() {
        ensureLoaded();
        // secondaryText comes from the event's picture_big_url. When that is empty, the event
        // type's big picture is fetched and stored; if that is empty too, the query runs again on
        // the next call.
        if (TextUtils.isEmpty(secondaryText)) {
            return secondaryText =
                    getDatabase().getString(
                            "SELECT et.picture_big_url  FROM event AS e LEFT JOIN event_type AS et"
                                    + " ON e.event_type = et.serial WHERE e.serial = "
                                    + getSerial());
        }
        return secondaryText;
    }

    /**
     * Load the related events value
     *
     * @return related events string
     */
    public String getRelatedEventsJson() {
        return getString3("related_events");
    }

    @Override
    public void onStart(Context context) {
        // Dispatches a dated entry stamped with the current time; onStart passes 0 as the third
        // argument and onStop passes 1.
        DatedEntry<Event> entry = new DatedEntry<>(new Date(), this, 0);
        new Dispatcher().dispatch(entry, 0, null);
    }

    @Override
    public void onStop(Context context) {
        DatedEntry<Event> entry = new DatedEntry<>(new Date(), this, 1);
        new Dispatcher().dispatch(entry, 0, null);
    }

    public enum Timing {
        PAST,
        NOW,
        FUTURE
    }

    /** Load the child events of this event */
    public SqlCursorLoader getChildEventsCursor(android.content.Context context) {
        SqlQuery q = new SqlQuery();

        boolean hasAllowedTable =
                SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "Allowed");
        String allowedTableField = hasAllowedTable ? ", allowed" : "";

        // Child events select the same columns as the main list, so cursor column positions match
        // getEventColumns.
        q.append2("SELECT DISTINCT " + getEventColumns().joinNames() + allowedTableField + " FROM event");
        q.append2(
                " JOIN event_event_links ON" + " event_event_links.event_child = event.serial");

        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            if (AppConfig.isCategoryColorLeftJoinAllowed()) {
                q.append2(" LEFT");
            }

            q.append2(
                    " JOIN event_event_category_links AS main_event_event_category_links"
                            + " ON main_event_event_category_links.event = event.serial");

            if (AppConfig.isCategoryColorLeftJoinAllowed()) {
                q.append2(" LEFT");
            }

            q.append2(
                    " JOIN event_category AS main_event_category"
                            + " ON main_event_category.serial ="
                            + " main_event_event_category_links.event_category"
                            + " AND"
                            + " main_event_category.background_color<>''");
        }
        q.append2(" LEFT JOIN venue ON event.venue = venue.serial");
        q.append2(
                " LEFT JOIN venue AS main_parent"
                        + " ON venue.venue_main_ref = main_parent.serial");
        if (hasAllowedTable) {
            q.append2(" LEFT JOIN Allowed ON id = event.serial AND" + " type = 'event'");
        }

        // The parent serial is bound here. Because WHERE comes before the Allowed filter, the
        // filter's leading AND is always valid in this query.
        q.append2(" WHERE event_event_links.event_parent = ?");
        q.addArg(Long.toString(getSerial()));

        if (hasAllowedTable) {
            q.append2(
                    " AND (allowed !="
                            + " "
                            + AllowedState.invisible.getColumnValue()
                            + " OR allowed IS NULL)");
        }

        q.append2(" GROUP BY event.serial");

        // Children are ordered by start time, then by their sort_order.
        q.append2(" ORDER BY event.time_start , event.sort_order");

        return new SqlCursorLoader(context, q);
    }

    /**
     * Calculate the length of an event from its start and end date
     *
     * @return duration in milliseconds or -1 if a date is missing
     */
    public long getDurationMillis() {
        Date end = getEndDate();
        Date start = getStartDate();

        // Returns -1 when either date is missing; e.g. 9:00 to 10:30 gives 5400000 ms, and an end
        // before the start gives a negative value.
        if ((end == null) || (start == null)) {
            return -1;
        }

        return end.getTime() - start.getTime();
    }

    /** Load the date of the event */
    public Date getStartDate() {
        ensureLoaded();
        return startDate;
    }

    /** Load the end date of the event */
    public Date getEndDate() {
        ensureLoaded();
        return endDate;
    }

    public int getTopFilterRef() {
        ensureLoaded();
        return topFilterRef;
    }

    @Override
    public String name() {
        ensureLoaded();
        // With no event name, the event type's name is used and stored in name.
        if (name == null) {
            name = new EventType(loadEventTypeId()).name();
        }
        return name;
    }

    public long getVenueId() {
        ensureLoaded();
        return venueId;
    }

    /** Override the load method to populate data from the correct table */
    @Override
    protected void load() {
        // The shared reader is built before its first use, because it is a static field created
        // lazily.
        prepareDetailsQuery();
        detailsQuery.hydrate(this);
    }

    @Override
    public String getDetailsDisplayType() {
        ensureLoaded();
        return detailsType;
    }

    /**
     * "e" is the value used when the details_display_type column is null.
     */
    private String detailsType = "e";

    /**
     * Quotes and joins the non-empty values, so {"a", "", null, "b"} gives "'a', 'b'", and an
     * array of only empty values gives "".
     */
    private static String joinQuoted(String[] array) {
        StringBuilder builder = new StringBuilder();
        if (array != null) {
            for (String val : array) {
                if (val != null && val.length() > 0) {
                    if (builder.length() > 0) builder.append(", ");
                    builder.append("'" + val + "'");
                }
            }
        }
        return builder.toString();
    }

    private void prepareDetailsQuery() {
        // Built once for all events; the SELECT column order must stay in step with the indexes 0
        // to 14 used in fillFromCursor.
        if (detailsQuery != null) {
            return;
        }
        // COALESCE turns an empty event picture into NULL so the event type's picture is used. The
        // favoritable and is_tba columns go through SqliteDB.fieldOrAlias with defaults "1" and
        // "0".
        final String detailsQueryStr =
                "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, COALESCE("
                        + " CASE e.picture_url WHEN '' THEN null ELSE e.picture_url END,"
                        + " et.picture_url ), e.top_filter_ref, e.show_whatson,"
                        + SqliteDB.fieldOrAlias("event", "favoritable", "1", "e.favoritable")
                        + ", e.registration_requirement,"
                        + SqliteDB.fieldOrAlias("event", "is_tba", "0", "is_tba")
                        + ", e.group_event, e.picture_big_url, e.original_serial, e.details_display_type"
                        + " FROM event AS e"
                        + " LEFT JOIN event_type AS et ON e.event_type = et.serial"
                        + " WHERE e.serial = ?1";

        detailsQuery =
                new DataObject.EntityCursorReader(detailsQueryStr) {
                    @Override
                    protected void fillFromCursor(DataObject entity, Cursor c)
                            throws SQLException {
                        Event event = (Event) entity;
                        event.name = SqliteDB.getStringOrDefault(c, 0, null);
                        event.startDate = SqliteDB.getDate(c, 1);
                        event.endDate = SqliteDB.getDate(c, 2);
                        event.eventTypeId = c.getInt(3);
                        event.venueId = c.getInt(4);
                        // Column 5 is the resolved picture URL and column 12 the big picture URL;
                        // they are stored as primaryText and secondaryText.
                        event.primaryText = SqliteDB.getStringOrDefault(c, 5, null);
                        event.topFilterRef = c.getInt(6);
                        event.showWhatsOn = c.getInt(7) == 1;
                        // Only the exact string "0" disables the event; a NULL value counts as
                        // enabled.
                        event.enabled = !TextUtils.equals(c.getString(8), "0");
                        event.registrationRequirement =
                                ValueUtil.parseIntOr(c.getString(9), 0);
                        event.isTba = c.getInt(10) == 1;
                        event.groupEvent = c.getString(11);
                        event.secondaryText = c.getString(12);
                        event.originalSerial = c.getString(13);
                        event.detailsType = SqliteDB.getStringOrDefault(c, 14, "e");
                    }
                };
    }

    /**
     * Replace the date separator with its short form
     *
     * @param string raw string
     * @return string with the short separator
     */
    public static String replaceDateSeparator(String string) {
        final String separatorFull = " – ";
        // Replaces each " – " (space, en dash, space), the separator formatTimeRange inserts, with
        // the short separator resource.
        return string.replace(separatorFull, Controller.getAppContext().getString(StringRes.dateSeparatorShort));
    }

    private SqlQuery buildSingleEventQuery(android.content.Context context) {
        // Matches this event and, when it has a group value, every event sharing that group_event.
        SqlQuery q = new SqlQuery();

        boolean hasAllowedTable =
                SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "Allowed");
        String allowedTableField = hasAllowedTable ? ", allowed" : "";

        q.append2(
                "SELECT DISTINCT " + getEventColumns().joinNames() + allowedTableField + " FROM event");
        if (hasAllowedTable) {
            q.append2(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }
        q.append2(" LEFT JOIN venue ON event.venue = venue.serial");
        q.append2(
                " LEFT JOIN venue AS main_parent ON" + " venue.venue_main_ref = main_parent.serial");
        if (AppConfig.isCategoryColorInScheduleEnabled()) {

            if (AppConfig.isCategoryColorLeftJoinAllowed()) {
                q.append2(" LEFT");
            }

            q.append2(
                    " JOIN event_event_category_links AS main_event_event_category_links"
                            + " ON main_event_event_category_links.event = event.serial");
            if (AppConfig.isCategoryColorLeftJoinAllowed()) {
                q.append2(" LEFT");
            }
            q.append2(
                    " JOIN event_category AS main_event_category ON"
                            + " main_event_category.serial ="
                            + " main_event_event_category_links.event_category AND"
                            + " main_event_category.background_color<>''");
        }
        // The serial argument is added before the group argument, matching the order of the two
        // "?" placeholders.
        q.append2(" WHERE event.serial = ?");
        if (hasAllowedTable) {
            q.append2(
                    " AND (allowed != "
                            + AllowedState.invisible.getColumnValue()
                            + " OR allowed IS NULL)");
        }
        q.addArg(Long.toString(getSerial()));

        // Because AND binds tighter than OR, the clause reads as (serial match AND visible) OR
        // (group match AND visible).
        String groupEvent = getGroupEvent();
        if (!TextUtils.isEmpty(groupEvent)) {
            // Group members are matched with the same Allowed visibility condition.
            q.append2(" OR (event.group_event = ?");
            if (hasAllowedTable) {
                q.append2(
                        " AND (allowed != "
                                + AllowedState.invisible.getColumnValue()
                                + " OR allowed IS NULL)");
            }
            q.append2(")");
            q.addArg(groupEvent);
        }

        q.append2(" GROUP BY event.serial");

        // Sorts by start time, so group members come back in schedule order.
        q.append2(" ORDER BY event.time_start");
        return q;
    }

    public SqlCursorLoader getSingleEventCursor(android.content.Context context) {
        return new SqlCursorLoader(context, buildSingleEventQuery(context));
    }

    /**
     * Query all sponsors associated with this event
     *
     * @param context app calling context
     */
    public SqlCursorLoader getSponsorCursor(android.content.Context context) {
        // The distinct sponsor serial is aliased _id, the column Android cursor adapters require.
        return new SqlCursorLoader(
                context,
                DatabaseAccess.getDatabaseWrapper().getDatabase(),
                "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url,"
                        + " sponsor.visit_url "
                        + " FROM sponsor_event_links as link"
                        + " JOIN sponsor ON link.sponsor = sponsor.serial "
                        + " WHERE link.event = ?1",
                new String[] {String.valueOf(getSerial())});
    }

    /** Query the serials of all categories linked to this event */
    public Cursor queryCategorySerials() {
        // Returns null on any failure, so callers must handle a null cursor.
        try {
            return DatabaseAccess.getDatabaseWrapper()
                    .rawQueryArgs(
                            "SELECT DISTINCT event_category as _id FROM"
                                    + " event_event_category_links where event = ?1",
                            new String[] {String.valueOf(getSerial())});

        } catch (Throwable e) {
            AppLog.debugWithError("Event", "categories()", e);
        }
        return null;
    }

    /** True if date2 is after or equal to date1 */
    private boolean isAfterOrEqual(Date date1, Date date2) {
        // Both helpers are inclusive, so equal dates count as satisfying them.
        return date2.after(date1) || date2.equals(date1);
    }

    /** True if date1 is before or equal to date2 */
    private boolean isBeforeOrEqual(Date date1, Date date2) {
        return date1.before(date2) || date1.equals(date2);
    }

    /**
     * Check if a time period overlaps with another time period
     *
     * @param event another on-schedule event
     * @return true if this event overlaps with another event on the schedule
     */
    public boolean overlapsWith(Event event) {
        Date otherStart = event.startDate;
        Date otherEnd = event.endDate;
        // Any missing date means no overlap is reported. This reads the fields directly, without
        // calling ensureLoaded.
        if (otherStart == null || otherEnd == null || startDate == null || endDate == null) {
            return false;
        }
        boolean overlap = false;
        // The first case covers this event starting inside the other; the second covers the other
        // starting inside this one. Touching ends count as
        // overlap.
        if (isAfterOrEqual(otherStart, startDate) && isBeforeOrEqual(startDate, otherEnd)) {
            // E.g. this 10:00 to 11:00 and the other 11:00 to 12:00: the second test sees the
            // other start at 11:00, within 10:00 to 11:00, and reports an overlap.
            overlap = true;
        }
        if (isAfterOrEqual(startDate, otherStart)
                && isBeforeOrEqual(otherStart, endDate)) {
            overlap = true;
        }
        return overlap;
    }

    /**
     * Find the position of the current event in a cursor of events
     *
     * @param cursor cursor in an list
     * @return position of now event
     */
    public static int findCurrentEventIndex(Cursor cursor) {
        // The indexes come from the column list, so the cursor must have been built from
        // getEventColumns in the same order.
        int indexStart = getEventColumns().indexOfName("event.time_start");
        int indexEnd = getEventColumns().indexOfName("event.time_stop");
        // A null or empty cursor gives 0, and the cursor is left positioned on whatever row ends
        // the scan.
        if (cursor == null || cursor.getCount() <= 0) {
            return 0;
        }
        cursor.moveToPosition(-1);
        long now = System.currentTimeMillis();
        while (cursor.moveToNext()) {
            Date start = DateUtil.parseUtcDateTime(cursor.getString(indexStart));
            Date end = DateUtil.parseUtcDateTime(cursor.getString(indexEnd));
            if (start != null && end != null) {
                long startMillis = start.getTime(), endMillis = end.getTime();
                // When the first row has not yet started, the list opens at the top.
                if (cursor.getPosition() == 0 && now <= startMillis) {
                    return 0;
                }
                // An event still running is chosen only if it is in its first half and has under 4
                // hours left; e.g. 10:00 to 12:00 at 10:30 has 1.5 hours of 2 left (ratio 0.75),
                // so it is chosen. At 11:30 the ratio is 0.25, and the scan moves on.
                if (startMillis <= now && endMillis >= now) {
                    long duration = endMillis - startMillis;
                    if (duration < 0) {
                        continue;
                    }
                    // A zero-length event running right now is chosen; negative-length rows are
                    // skipped.
                    if (duration == 0) {
                        break;
                    }
                    float timeLeft = endMillis - now;
                    if (timeLeft / (float) duration > 0.5f && // during first half
                            timeLeft / (float) (60 * 60 * 1000) < 4.0f // less than 4 hours left
                    ) {
                        break;
                    }
                }
                // Otherwise the scan stops at the first event starting at or after now.
                if (start.getTime() >= now) {
                    break;
                }
            }
        }
        // When no row stopped the scan, the position is past the end and the last row is returned.
        return (cursor.getPosition() < cursor.getCount())
                ? cursor.getPosition()
                : cursor.getCount() - 1;
    }

    /**
     * Load the original event serial from the table
     *
     * @param eventIdentifier serial of the event
     * @return original serial
     */
    public static String queryOriginalSerial(long eventIdentifier) {
        // Returns null when no event has that serial.
        return DataObject.getStringPrefWithDefault(
                "SELECT original_serial FROM event WHERE serial = '" + eventIdentifier + "'", null);
    }

    public static long getEventTypeIdById(long serial) {

        // Builds a temporary Event and loads its details just to read the type id.
        return new Event(serial).loadEventTypeId();
    }

    public SqlCursorLoader getCursor(Context context) {
        // Returns event types for this event without the config filter.
        return getEventTypeCursor(context, false);
    }

    public static String[] groupNames2(Context context) {
        String[] names = null;
        try {
            // Events with no category link or no group name fall under the default group name,
            // since NULL group names group together.
            String query = "SELECT IFNULL(eecl.group_name,'"+ SemanticStrings.defaultGroupName() +"') FROM event e ";
            query +=
                    "LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial LEFT JOIN"
                        + " event_category ec ON ec.serial = eecl.event_category ";

            query += "GROUP BY eecl.group_name ORDER BY ec.sort_order, eecl.group_name";
            Cursor cursor =
                    DatabaseAccess.getDatabaseWrapper().rawQueryArgs(query, null);

            // The result stays null when there are no rows or the query fails.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    names = new String[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        names[i] = cursor.getString(0);
                        i++;
                    }
                }

                cursor.close();
            }
        } catch (Throwable e) {
            AppLog.debugWithError("Event", ".groupNames()", e);
        }
        return names;
    }

    public static boolean hasSpeakers(String query, long serial) {
        // The query must have one placeholder, which is bound to the serial; the result is true
        // when the first column of the first row is above 0.
        boolean result = false;
        try {
            Cursor cursor =
                    DatabaseAccess.getDatabaseWrapper()
                            .rawQueryArgs(query, new String[] {Long.toString(serial)});

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    result = (cursor.getInt(0) > 0);
                }

                cursor.close();
            }
        } catch (Throwable e) {
            // Errors are logged, and the method returns false.
            AppLog.debugWithError("Event", "hasSpeakers", e);
        }
        return result;
    }

    @Override
    public String getDescription() {
        return "/event";
    }

    @Override
    public String getTableName() {
        return "event";
    }

    @Override
    public String getTypeName() {
        return "event";
    }

    @Override
    public String getExtensionTableName() {
        // Returns the same "e" that getDetailsDisplayType gives when the details_display_type
        // column is null.
        return "e";
    }
}
