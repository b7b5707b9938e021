/*
 * Decides whether a beacon action may fire again and records when it did, keeping the latest time
 * per action serial in memory and a history of serial-and-time records in preferences under a
 * per-user key. loadForUser should run first: it sets the user that forms the key and seeds the
 * in-memory times from the stored history. The tracker also keeps the set of venues the user is
 * currently at, adding or removing them as in-range actions fire and posting a BeaconRangeEvent
 * after each such update.
 */
package app.beacon;

import events.BeaconRangeEvent;
import app.bus.EventBus;
import app.events.Nav;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.Venue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import java.util.function.Supplier;

public class BeaconTriggerTracker {

    private final GlobalPreferences prefs;
    private final Supplier<Date> clock;
    private String userId;

    private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<>();
    private final Set<Venue> activeVenues = Collections.synchronizedSet(new HashSet<>());

    public BeaconTriggerTracker(GlobalPreferences prefs) {
        this(prefs, Date::new);
    }

    /**
     * Every timestamp comes from clock; the one-argument constructor supplies the current system
     * time.
     */
    public BeaconTriggerTracker(GlobalPreferences prefs, Supplier<Date> clock) {
        this.prefs = prefs;
        this.clock = clock;
    }

    /**
     * Returns true if the beacon should be triggered or not, based on
     * last trigger time stamp.
     */
    public boolean shouldTrigger(final BeaconAction beaconAction) {
        if (beaconAction == null) return false;

        final long currentTimeStamp = clock.get().getTime();
        final Long lastTime = lastTriggerTimes.get(beaconAction.getSerial());

        // An action that has never fired always triggers. After it has fired, it triggers again
        // only when its frequency is positive and at least that much time has passed; a frequency
        // of zero or less blocks it until clearLastTriggerTimes. Example: frequency 60000, last
        // trigger 1000 and now 61000 give 60000 >= 60000, so true.
        boolean shouldTrigger = true;
        if (lastTime != null) {
            final long triggerFrequencyMillis = beaconAction.getTriggerFrequencyMillis();
            shouldTrigger = triggerFrequencyMillis > 0 && currentTimeStamp - lastTime >= triggerFrequencyMillis;
        }

        return shouldTrigger;
    }

    public void clearActiveVenues() {
        activeVenues.clear();
    }

    public void clearLastTriggerTimes() {
        lastTriggerTimes.clear();
    }

    /**
     * Appends a serial___time record to the stored history and updates the in-memory time;
     * synchronized so concurrent saves through this tracker do not interleave their read, add and
     * write of the history set.
     */
    public synchronized void saveTrigger(final BeaconAction beaconAction) {
        final String currentTrigger = beaconAction.getSerial();
        final long currentTimeStamp = clock.get().getTime();

        final TriggerRecord record = new TriggerRecord(currentTrigger, currentTimeStamp);

        final String prefName = getPrefsKey();
        final Set<String> triggerHistory = prefs.getStringSet(prefName, new HashSet<>());
        triggerHistory.add(record.serialize());
        prefs.putStringSet(prefName, triggerHistory);
        lastTriggerTimes.put(beaconAction.getSerial(), currentTimeStamp);
    }

    public int getActiveVenueCount() {
        return activeVenues.size();
    }

    /**
     * Until loadForUser sets userId, string concatenation appends the text "null" to the key.
     */
    String getPrefsKey() {
        return "PREFS_BEACON_TRIGGER_SERIALIZATION" + userId;
    }

    public Map<String, Long> getLastTriggerTimes() {
        return lastTriggerTimes;
    }

    public List<Venue> getActiveVenues() {
        // Lock the set before copying it into the list
        synchronized (activeVenues) {
            return new ArrayList<>(activeVenues);
        }
    }

    public void onBeaconActionFired(BeaconAction beaconAction) {
        if (beaconAction != null && beaconAction.isInRange()) {
            updateActiveVenues(beaconAction);
        }
    }

    /**
     * Arrival and dwell add the deep link's venue and departure removes it; the event is posted
     * whenever a venue was found, even if the set did not change.
     */
    private void updateActiveVenues(BeaconAction beaconAction) {
        Nav nav = beaconAction.getDeeplink();
        if (nav != null) {
            Venue venue = nav.getDetailModel();

            if (venue != null) {
                switch (beaconAction.getTriggerType()) {
                    case DWELL:
                    case ARRIVAL:
                        activeVenues.add(venue);
                        break;
                    case DEPARTURE:
                        activeVenues.remove(venue);
                        break;
                    default:
                        break;
                }

                EventBus.post(new BeaconRangeEvent());
            }
        }
    }

    /**
     * The in-memory times are not cleared first; merging with Math::max keeps the later time for
     * each serial. Example: records A___100 and A___200 leave A at 200.
     */
    public void loadForUser(String userId) {
        this.userId = userId;

        final Set<String> triggerHistory = prefs.getStringSet(getPrefsKey(), new HashSet<>());

        for (String record : triggerHistory) {
            TriggerRecord triggerRecord = new TriggerRecord(record);
            // Records that did not split into exactly two parts leave serial null and are skipped.
            if (AppUtil.hasText(triggerRecord.serial)) {
                lastTriggerTimes.merge(triggerRecord.serial, triggerRecord.time, Math::max);
            }
        }

    }

    protected static class TriggerRecord {
        private String serial;
        private long time;

        public TriggerRecord(String record) {
            parse(record);
        }

        public TriggerRecord(String serial, long time) {
            this.serial = serial;
            this.time = time;
        }

        /**
         * A serial that itself contains the separator splits into more than two parts, so the
         * record stays empty; a time that fails to parse keeps the serial with time 0.
         */
        public void parse(String record) {
            if (AppUtil.hasText(record)) {
                final String[] parts = record.split("___");
                if (parts.length == 2) {
                    this.serial = parts[0];

                    try {
                        this.time = Long.parseLong(parts[1]);
                    } catch (NumberFormatException e) {
                        AppLog.error("BeaconHelper", "Invalid time " + parts[1]);
                    }
                }
            }
        }

        public String serialize() {
            return serial + "___" + time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            return o != null && getClass() == o.getClass()
                    && time == ((TriggerRecord) o).time
                    && (serial != null ? serial.equals(((TriggerRecord) o).serial) : ((TriggerRecord) o).serial == null);
        }

        @Override
        public int hashCode() {
            int result = serial != null ? serial.hashCode() : 0;
            result = 31 * result + (int) (time ^ (time >>> 32));
            return result;
        }
    }

}
