/*
 * Declares the schedule's settings and leaves their source to implementations: filters, pages,
 * layout, agenda and time zone.
 */
package app.schedule3;

import java.time.ZoneId;

public interface ScheduleConfig {
    boolean isTemporalFilterEnabled();
    String getSchedulePages();
    String getActionBarLayout();
    boolean isAgendaGapsVisible();
    boolean isAgendaForceLogin();
    boolean isFiltersHidden();

    /**
     * A ZoneId here, unlike the String that getDefaultTimeZone returns.
     */
    ZoneId getTimeZone();
    String getDefaultTimeZone();
    boolean isHybridTimeZoneDifferent();

    int getFilterSelectAllMinCount();
}
