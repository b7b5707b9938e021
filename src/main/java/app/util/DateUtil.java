/*
 * Parses and formats dates in fixed UTC patterns through per-thread SimpleDateFormat instances. It
 * also builds formatters from resource or config patterns, a new one on each call. Time zones and
 * raw offsets are cached in static fields. The app zone is re-read from AppConfig on each
 * appTimeZone call, while the default-zone and offset caches stay fixed until resetCaches clears
 * and refills them.
 */
package app.util;

import android.text.TextUtils;

import app.config.AppConfig;
import app.res2.StringRes;
import com.selbero.azimov.Controller;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date utility functions to help with dates and times
 */
public class DateUtil {

    public static Date now() {
        return new Date();
    }

    /**
     * Reads the pattern with a literal Z in UTC. It returns null and logs on any Throwable,
     * including a null or malformed string, so callers must check for null.
     */
    public static Date parseIso8601(String iso8601) {
        final String logTag = "DateUtil";
        try {
            Date d;
            d = isoDateFormat.get().parse(iso8601);
            return d;
        } catch (Throwable t) {
            AppLog.verboseWithError(logTag, "datetimeFromIso8601( " + (iso8601 == null ? "NULL" : iso8601) + " )", t);
            return null;
        }
    }

    /**
     * Same contract as parseIso8601, for the space-separated "yyyy-MM-dd HH:mm:ss" UTC form.
     */
    public static Date parseUtcDateTime(String utcDateTime) {
        final String logTag = "DateUtil";
        try {
            Date d;
            d = utcDateTimeFormat.get().parse(utcDateTime);
            return d;
        } catch (Throwable t) {
            AppLog.verboseWithError(logTag, ".datetime_from_utc( " + (utcDateTime == null ? "NULL" : utcDateTime) + " )", t);
            return null;
        }
    }

    /**
     * Returns a new instance on each call, built from a string resource pattern, so the caller
     * owns it and need not share it between threads.
     */
    public static SimpleDateFormat createTimestampFormat(TimeZone timeZone) {
        SimpleDateFormat fmt = new SimpleDateFormat(Controller.getAppContext().getString(StringRes.timestampFormat));
        fmt.setTimeZone(timeZone);
        return fmt;
    }

    public static SimpleDateFormat createDateFormat(TimeZone timeZone) {
        SimpleDateFormat fmt = new SimpleDateFormat(Controller.getAppContext().getString(StringRes.dateFormat));
        fmt.setTimeZone(timeZone);
        return fmt;
    }

    public static SimpleDateFormat createTimeFormat(TimeZone timeZone) {
        SimpleDateFormat fmt = new SimpleDateFormat(Controller.getAppContext().getString(StringRes.timeFormat));
        fmt.setTimeZone(timeZone);
        return fmt;
    }

    /**
     * ThreadLocal gives each thread its own instance, because one SimpleDateFormat must not be
     * used by several threads at once.
     */
    private static final ThreadLocal<SimpleDateFormat> isoDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            fmt.setTimeZone(DateUtil.utcZone());
            return fmt;
        }
    };

    public static String formatAppDate(Date date) {
        // The pattern comes from AppConfig and uses the device locale; the date is shown in the
        // app time zone, not the device zone.
        SimpleDateFormat f = new SimpleDateFormat(AppConfig.getFavoritesEventsDayHeader());
        f.setTimeZone(appTimeZone());
        return f.format(date);
    }



    public static String formatDate(Date date, String format) {
        String logTag = "DateUtil";
        try {
            // Locale.US keeps digits and names fixed whatever the device locale is. A null date or
            // a bad pattern is logged and gives null.
            SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
            fmt.setTimeZone(utcZone());

            String dateString = fmt.format(date);

            return dateString;

        } catch (Throwable t) {
            AppLog.verboseWithError(logTag, "getDateStringFromDateTime( " + (date == null ? "NULL" : date) + " )", t);
            return null;
        }
    }

    public static String toIso8601(Date date) {
        // Uses the same pattern as parseIso8601, so the output can be parsed back, but it goes
        // through a new formatter each time.
        return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }


    private static final ThreadLocal<SimpleDateFormat> zoneNameFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // No zone is set, so each thread's instance keeps the default zone in force when that
            // thread first used it.
            return new SimpleDateFormat("z");
        }
    };

    public static String formatUtcDateTime(Date date) {
        // A null date gives null instead of an exception.
        return (date == null) ? null : utcDateTimeFormat.get().format(date);
    }

    private static final ThreadLocal<SimpleDateFormat> utcDateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            fmt.setTimeZone(DateUtil.utcZone());
            return fmt;
        }
    };

    /**
     * When we have a date, it could be rendered differently in two time zones.
     * When this happens, this function returns a string with the date as it would be shown in the second time zone.
     * If the dates are the same in either zone it returns ""
     */
    public static String timeZoneChangeLabel(Date dt, TimeZone dfltTz, TimeZone appTz) {
        SimpleDateFormat deviceFmt = createDateFormat(dfltTz);
        SimpleDateFormat appFmt = createDateFormat(appTz);
        String deviceDtStr = deviceFmt.format(dt);
        String appDtStr = appFmt.format(dt);
        // The trailing space lets the result be put in front of other text. For example, if the
        // device zone shows one day and the app zone already shows the next, the app-zone date
        // plus " " is returned.
        return deviceDtStr.equals(appDtStr) ? "" : (appDtStr + " ");
    }

    /**
     * Cache for appTimeZone, valid only while cachedZoneId equals the configured id.
     */
    private static TimeZone cachedZoneObject;
    private static String cachedZoneId;
    /**
     * The first lookup is kept, so a later change of the device zone is seen only after
     * resetCaches.
     */
    public static TimeZone defaultTimeZone(){ if (cachedZone == null) cachedZone = TimeZone.getDefault(); return cachedZone; }
    public static TimeZone cachedZone;

    /**
     * A null Integer means not yet computed. Raw offsets leave out daylight saving.
     */
    public static int defaultRawOffset(){ if (cachedRawOffset == null) cachedRawOffset = defaultTimeZone().getRawOffset(); return cachedRawOffset; }
    public static Integer cachedRawOffset;

    public static String nowZoneName() { return zoneNameFormat.get().format(new Date()); }

    public static TimeZone appTimeZone() {

        String appTzId = AppConfig.getDefaultTimezone();
        TimeZone appTz = null;
        // An empty or missing configured id falls back to "UTC".
        if (TextUtils.isEmpty(appTzId)) {
            appTzId = "UTC";
        }
        if ((cachedZoneObject != null) && (cachedZoneId != null) && appTzId.equals(cachedZoneId)) {
            appTz = cachedZoneObject;
        } else {
            cachedZoneId = appTzId;
            // The id and zone are cached together, so a new configured id replaces the cached zone
            // on the next call.
            appTz = cachedZoneObject = TimeZone.getTimeZone(appTzId);
        }
        return appTz;
    }

    /**
     * Computed once, so a change of the configured zone does not update it until resetCaches runs.
     */
    public static int appRawOffset() { if(cachedOffset == null) cachedOffset = appTimeZone().getRawOffset(); return cachedOffset; }
    public static Integer cachedOffset;

    private static final ThreadLocal<SimpleDateFormat> localZoneNameFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat get() {
            // get is overridden so the current app zone is set again on every use, which follows
            // changes of the configured zone.
            SimpleDateFormat fmt = super.get();
            fmt.setTimeZone(appTimeZone());
            return fmt;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("z");
        }
    };

    public static String nowLocalZoneName() {
        return localZoneNameFormat.get().format(new Date());
    }

    public static int firstDayOfWeek() {
        // Returns the configured value as it is.
        return AppConfig.getScheduleHourDayStart();
    }

    public static SimpleDateFormat createLocalFormat(TimeZone timeZone) {
        // Uses the device locale, unlike the fixed US-locale patterns above.
        SimpleDateFormat fmt = new SimpleDateFormat(AppConfig.getScheduleCalendarFullFormat(),Locale.getDefault());
        fmt.setTimeZone(timeZone);
        return fmt;
    }

    public static TimeZone utcZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Both calendars use the default zone, so the same instant can fall on different days than
        // in the app zone. Year and day-of-year must both match.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(date1);
        c2.setTime(date2);

        return
                c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                        c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Immutable wrapper around a Date. After a failed parse the date is null, and both string
     * forms then return null.
     */
    public static class DateValue {
        private final Date date;

        private DateValue(Date date) {
            this.date = date;
        }

        public static DateValue of(Date date) {
            return new DateValue(date);
        }

        public static DateValue parseIso(String value) {
            return new DateValue(parseIso8601(value));
        }

        public static DateValue now() {
            return of(DateUtil.now());
        }

        public static DateValue parseUtc(String value) {
            return new DateValue(parseUtcDateTime(value));
        }

        public Date getDate() {
            return date;
        }

        public String toIso8601String() {
            return toIso8601(date);
        }

        public String toUtcString() {
            return formatUtcDateTime(date);
        }
    }

    public static void resetCaches() {
        cachedZone = null;
        cachedRawOffset = null;
        cachedZoneObject = null;
        cachedZoneId = null;
        cachedOffset = null;

        // Clears every cache, then refills both offsets at once, which also refills the default
        // zone and the app zone cache.
        defaultRawOffset();
        appRawOffset();
    }
}
