package schedule;

import java.time.ZonedDateTime;

/**
 * An entry of a schedule page: a section, a session, a gap or a placeholder, with the key that
 * tells it apart on the page and the time it stands at.
 */
public interface ScheduleItem {
    Object getKey();

    ZonedDateTime getTime();
}
