package app.util;

import java.util.Date;

/**
 * Supplies the current date.
 */
public interface Clock {

    /**
     * @return the date now
     */
    public Date now();

}
