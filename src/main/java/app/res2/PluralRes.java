/*
 * Holds R.plurals ids; a caller passes one with a count to Resources.getQuantityString, which
 * picks the form for that count under the locale's plural rules.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Plurals of the app, by the names the code gives them: each field hands on R's id.
 */
public final class PluralRes {
    public static final int permissionsDenied = R.plurals.permissions_denied;
    /**
     * points and pointsPlural are separate plural resources.
     */
    public static final int points = R.plurals.points;
    public static final int pointsPlural = R.plurals.points_plural;
    public static final int replies = R.plurals.replies;
    /**
     * The audible and display sets are separate per unit, so each unit's wording can differ
     * between them.
     */
    public static final int time_audible_days = R.plurals.time_audible_days;
    public static final int time_audible_hours = R.plurals.time_audible_hours;
    public static final int time_audible_minutes = R.plurals.time_audible_minutes;
    public static final int time_audible_weeks = R.plurals.time_audible_weeks;
    public static final int time_display_days = R.plurals.time_display_days;
    public static final int time_display_hours = R.plurals.time_display_hours;
    public static final int time_display_minutes = R.plurals.time_display_minutes;
    public static final int time_display_weeks = R.plurals.time_display_weeks;
}
