package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.res2.StringRes;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats a date relative to the current time. The same day gives the time, the previous day gives
 * the "yesterday" string, the same week gives a short weekday name, and anything else gives a
 * "yy-MM-dd" date. The injected Clock field supplies "now".
 */
public class RelativeDateFormatter {
    private Clock clock;
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    public RelativeDateFormatter() {
        dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("hh-mm a", Locale.getDefault());
        clock = new Clock() {
            @Override
            public Date now() {
                return new Date();
            }
        };
    }

    public String format(Date date, Context context) {
        if (date != null) {
            String formattedDate = null;

            GregorianCalendar dateCal = new GregorianCalendar();
            dateCal.setTime(date);

            GregorianCalendar nowCal = new GregorianCalendar();
            // Both calendars use the default zone and locale, which also sets how WEEK_OF_YEAR is
            // counted below.
            nowCal.setTime(clock.now());

            final int nowDoy = nowCal.get(GregorianCalendar.DAY_OF_YEAR);
            final int dateDoy = dateCal.get(GregorianCalendar.DAY_OF_YEAR);
            final int yearDiff = nowCal.get(GregorianCalendar.YEAR) - dateCal.get(GregorianCalendar.YEAR);
            // The length of the date's year detects a year change. For example, when now is day 1
            // and the date is day 365 of a 365-day previous year, the result is "yesterday".
            final int daysInYear = dateCal.isLeapYear(dateCal.get(GregorianCalendar.YEAR)) ? 366 : 365;

            if (nowDoy == dateDoy && yearDiff == 0) {
                formattedDate = timeFormat.format(dateCal.getTime());
            } else if ((yearDiff == 0 && (nowDoy - 1) == dateDoy) ||
                    (yearDiff == 1 && nowDoy == 1 && dateDoy == daysInYear)) {
                formattedDate = context.getString(StringRes.date_yesterday);
            } else if (nowCal.get(GregorianCalendar.WEEK_OF_YEAR) == dateCal.get(GregorianCalendar.WEEK_OF_YEAR) &&
                    yearDiff == 0) {
                // The short weekday array is indexed by DAY_OF_WEEK, which runs from 1 to 7.
                formattedDate = DateFormatSymbols.getInstance().getShortWeekdays()[dateCal.get(GregorianCalendar.DAY_OF_WEEK)];
            }

            // If no earlier case applied, or a resource or symbol was empty, the numeric date is
            // used.
            if (TextUtils.isEmpty(formattedDate)) {
                formattedDate = dateFormat.format(dateCal.getTime());
            }

            return formattedDate;
        }
        return null;
    }
}
