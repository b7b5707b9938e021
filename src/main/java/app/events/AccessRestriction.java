/*
 * Carries one row of the event table through the Allowed rebuild: the serial, restriction type and
 * access effect read from the database, plus an allowed state that starts as enabled and is
 * replaced once a resolver has judged the row.
 */
package app.events;

import app.model.types.AllowedState;

public class AccessRestriction {

    private AllowedState status = AllowedState.enabled;

    private final long serial;

    private final String restrictionType;

    private final String accessEffect;

    public AccessRestriction(long serial, String restrictionType, String accessEffect) {
        this.serial = serial;
        this.restrictionType = restrictionType;
        this.accessEffect = accessEffect;
    }

    public int getStatusValue() {
        return status.getColumnValue();
    }

    public String getAccessEffect() {
        return accessEffect;
    }

    public String getRestrictionType() {
        return restrictionType;
    }

    public long getSerial() {
        return serial;
    }

    /**
     * Constant text written into the type column of each Allowed row, so every row built from this
     * class is tagged "event".
     */
    public String getTableName() {
        return "event";
    }

    public void setStatus(AllowedState status) {
        this.status = status;
    }
}
