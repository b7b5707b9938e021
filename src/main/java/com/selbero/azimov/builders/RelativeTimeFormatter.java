/*
 * Turns a millisecond time into a localized relative phrase measured against a base time fixed
 * when the formatter is built. Builder collects the base time, a cutoff unit and an optional
 * DateFormat. format subtracts the base, pickUnit chooses a unit, countUnits divides by it, and
 * formatQuantity renders the plural resource with a prefix for earlier times or a suffix for later
 * ones.
 */
package com.selbero.azimov.builders;

import android.text.format.DateUtils;

import com.selbero.azimov.Controller;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import res.PluralsRes;
import app.res2.StringRes;
import app.util.ArrayUtils;

public class RelativeTimeFormatter {

    /**
     * Candidate units, which pickUnit scans smallest first; the scan stops at the first unit that
     * does not fit, so the order must run short to long.
     */
    private RelativeUnit[] units;
    /**
     * Cutoff unit: differences at least this long print as a date. It must be set through setUnit,
     * because pickUnit reads its length on every call.
     */
    private RelativeUnit reference;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Base time; format measures its argument from here, so a later argument gives a positive
     * difference and the suffix form.
     */
    private long timestamp = 0;

    RelativeTimeFormatter(Builder builder) {
        units = builder.units;
        reference = builder.unit;
        if (builder.dateFormat != null) {
            dateFormat = builder.dateFormat;
        }
        timestamp = builder.timestamp;

        if (units == null) {
            units = RelativeUnit.values();
        }
    }

    private String formatQuantity(int quantity, RelativeUnit unit) {
        // The plural form comes from the signed count, but the text shows the magnitude, so -3
        // renders as 3 with the prefix added below.
        String formatted = Controller.getInstance().getResources().getQuantityString(unit.pluralString, quantity, quantity < 0 ? -quantity : quantity);
        if (unit != RelativeUnit.NOW) {
            if (quantity < 0) {
                formatted = Controller.getInstance().getString(StringRes.relative_time_prefix) + " " + formatted;
            } else {
                formatted += " " + Controller.getInstance().getString(StringRes.relative_time_suffix);
            }
        }
        return formatted;
    }

    private String formatTimestamp() {
        return dateFormat.format(new Date(timestamp));
    }

    // TIMESTAMP once the difference reaches the reference unit, else the largest unit that fits more than once
    private RelativeUnit pickUnit(long diff) {
        RelativeUnit result = RelativeUnit.NOW;

        if (diff < 0) {
            diff = -diff;
        }

        if (diff >= reference.timeInMillis) {
            return RelativeUnit.TIMESTAMP;
        }

        // A zero difference scans longest first, so the first unit already fails and NOW is
        // returned.
        RelativeUnit[] check = diff > 0 ? units : ArrayUtils.reverse(units);

        for (RelativeUnit unit : check) {
            switch (unit) {
                case NOW:
                case TIMESTAMP:
                    break;
                default:
                    // Integer division with > 1 needs two whole units. For 90 minutes, MINUTES
                    // gives 90 but HOURS gives 1, so MINUTES wins; 90 seconds fails MINUTES and
                    // stays NOW.
                    if ((diff / unit.timeInMillis) > 1) {
                        result = unit;
                    } else {
                        return result;
                    }
            }
        }

        return result;
    }

    private long countUnits(long diff, RelativeUnit unit) {
        if (unit == null) {
            return -1;
        } else {
            if (unit == RelativeUnit.NOW) {
                return 0;
            } else {
                // Keeps the sign and truncates toward zero, so -150 minutes over HOURS gives -2.
                return diff / unit.timeInMillis;
            }
        }
    }

    public String format(long timestamp) {
        long dt = timestamp - this.timestamp;
        RelativeUnit unit = pickUnit(dt);

        if (unit != RelativeUnit.TIMESTAMP) {
            int quantity = (int) countUnits(dt, unit);
            return formatQuantity(quantity, unit);
        } else {
            return formatTimestamp();
        }
    }

    public static class Builder {
        private RelativeUnit[] units;
        private RelativeUnit unit;
        private long timestamp;
        private DateFormat dateFormat;

        public Builder() {
        }

        public RelativeTimeFormatter build() {
            return new RelativeTimeFormatter(this);
        }

        public Builder setUnit(RelativeUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setDateFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }
    }

    public enum RelativeUnit {

        NOW(0, PluralsRes.relative_now),
        MINUTES(DateUtils.MINUTE_IN_MILLIS, PluralsRes.relative_minutes),
        HOURS(DateUtils.HOUR_IN_MILLIS, PluralsRes.relative_hours),
        DAYS(DateUtils.DAY_IN_MILLIS, PluralsRes.relative_days),
        /**
         * Sentinel with no length or plural; format prints a date for it and never reaches
         * countUnits or formatQuantity.
         */
        TIMESTAMP(-1, -1);

        private final long timeInMillis;
        private final int pluralString;

        RelativeUnit(long timeInMillis, int pluralString) {
            this.timeInMillis = timeInMillis;
            this.pluralString = pluralString;
        }
    }
}
