/*
 * Holds one beacon-triggered action: when it may fire (transition type, active time window,
 * minimum dwell, repeat frequency, signal strength) and what it shows (a message and a deep link,
 * each with a fallback). BeaconActionDao fills a Builder from a database row and passes it to the
 * constructor, and the resulting object has only final fields. Equality and hashing rest on the
 * serial alone, so sets and maps of actions keep one entry per serial.
 */
package app.beacon;

import android.net.Uri;
import android.text.TextUtils;

import app.events.Nav;
import app.util.DateUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.util.Date;

public class BeaconAction {

    private final String serial;
    private final GeofenceTransition triggerType;
    private final Date timeStart;
    private final Date timeStop;
    private final String message;
    private final String fallbackMessage;
    private final String deeplinkUrl;
    private final String fallbackDeeplinkUrl;
    private final boolean backgroundModeEnabled;
    private final boolean inRange;
    private final long triggerFrequencyMillis;
    private final boolean trackingFootFall;
    private final long minDwellMillis;
    private final int minRssi;
    private final String description;

    public BeaconAction(Builder builder) {
        serial = builder.serial;
        triggerType = builder.triggerType;
        timeStart = builder.timeStart;
        timeStop = builder.timeStop;
        minDwellMillis = builder.minDwellMillis;
        message = builder.message;
        fallbackMessage = builder.fallbackMessage;
        // A null deep link becomes the empty string so getUniqueSerial and getDeeplink can parse
        // it without a null check; the fallback URL is kept as given and may be null.
        deeplinkUrl = builder.deeplinkUrl != null ? builder.deeplinkUrl : "";
        fallbackDeeplinkUrl = builder.fallbackDeeplinkUrl;
        backgroundModeEnabled = builder.backgroundModeEnabled;
        inRange = builder.inRange;
        trackingFootFall = builder.trackingFootFall;
        triggerFrequencyMillis = builder.triggerFrequencyMillis;
        minRssi = builder.minRssi;
        description = builder.description;
    }

    /**
     * Adds the linked event's serial when the deep link points at the current event, so one action
     * yields a separate key for each event. Example: serial "B1", with a deep link whose Nav
     * reports isCurrentEvent and whose model is an Event with serial "E9", gives "B1_E9"; any
     * other link gives "B1".
     */
    public String getUniqueSerial() {
        String uniqueString = this.serial;
        Nav deep = new Nav(Uri.parse(deeplinkUrl));
        DataObject detailModel = deep.getModel();

        if (deep.isCurrentEvent() && detailModel instanceof Event) {
            uniqueString += "_" + detailModel.getSerial();
        }

        return uniqueString;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getFallbackDeeplinkUrl() {
        return fallbackDeeplinkUrl;
    }

    public String getFallbackMessage() {
        return fallbackMessage;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Minimum dwell time in milliseconds
     */
    public long getMinDwellTimeMillis() {
        return minDwellMillis;
    }

    /**
     * Uses the primary URL and falls back to the fallback URL when the primary is null or empty;
     * returns null when both are empty, so callers must check for null.
     */
    public Nav getDeeplink() {
        String deeplink = deeplinkUrl;
        if (TextUtils.isEmpty(deeplink)) {
            deeplink = fallbackDeeplinkUrl;
        }

        return TextUtils.isEmpty(deeplink) ? null : new Nav(Uri.parse(deeplink));
    }

    public String getSerial() {
        return serial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Only serials are compared, so equals and hashCode need a non-null serial.
        return o != null && getClass() == o.getClass() && serial.equals(((BeaconAction) o).serial);
    }

    @Override
    public int hashCode() {
        return serial.hashCode();
    }

    public long getTriggerFrequencyMillis() {
        return triggerFrequencyMillis;
    }

    public GeofenceTransition getTriggerType() {
        return triggerType;
    }

    public boolean isBackgroundModeEnabled() {
        return backgroundModeEnabled;
    }

    public boolean isInRange() {
        return inRange;
    }

    /**
     * Both bounds are inclusive and a null bound leaves that side open. Example: a null start with
     * a stop equal to now is active; a start one millisecond after now is not.
     */
    public boolean isActive() {
        Date now = DateUtil.now();
        return (timeStart == null || timeStart.before(now) || timeStart.equals(now))
                && (timeStop == null || timeStop.after(now) || timeStop.equals(now));
    }

    public boolean isTrackingFootFall() {
        return trackingFootFall;
    }

    /**
     * A negative minimum must be strictly below the reading, zero accepts every reading, and a
     * positive minimum accepts none. Example: minRssi -80 matches rssi -70 but not -80 or -90.
     */
    public boolean matchesRssi(int rssi) {
        return (minRssi < 0 && minRssi < rssi) || minRssi == 0;
    }

    @Override
    public String toString() {
        return "BeaconAction{" +
                "mSerial=" + serial +
                ", mTriggerType=" + triggerType +
                ", mTimeStart=" + timeStart +
                ", mTimeStop=" + timeStop +
                ", mMinDwellTimeInMilli=" + minDwellMillis +
                ", mMessage='" + message + '\'' +
                ", mFallbackMessage='" + fallbackMessage + '\'' +
                ", mDeeplinkUrl='" + deeplinkUrl + '\'' +
                ", mFallbackDeeplinkUrl='" + fallbackDeeplinkUrl + '\'' +
                ", mIsBackgroundModeEnabled=" + backgroundModeEnabled +
                ", mIsInRange=" + inRange +
                ", mIsTrackingFootFall=" + trackingFootFall +
                ", mTriggerFrequencyMilliseconds=" + triggerFrequencyMillis +
                ", mDescription=" + description +
                '}';
    }

    /**
     * Builder for BeaconAction
     */
    public static class Builder {
        String serial;
        GeofenceTransition triggerType;
        Date timeStart;
        Date timeStop;
        String message;
        String fallbackMessage;
        /**
         * Both URLs default to the empty string, but BeaconActionDao overwrites them with the raw
         * column values, which are null for NULL columns.
         */
        String deeplinkUrl = "";
        String fallbackDeeplinkUrl = "";
        boolean backgroundModeEnabled;
        boolean inRange;
        boolean trackingFootFall;
        long triggerFrequencyMillis;
        long minDwellMillis;
        int minRssi;
        String description;
    }

}
