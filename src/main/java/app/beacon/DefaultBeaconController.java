/*
 * Reacts to each beacon log entry. It posts a visit event, updates the geofence push tag and
 * tracks the transition for analytics. It then walks the actions of the device matching the
 * entry's serial. The tracker hears about every action. Actions this entry triggers may record
 * footfall. Those that also pass the tracker's shouldTrigger check are tracked, posted on the bus,
 * saved as triggers and queued on the notifier, with the device serial as the alert tag.
 */
package app.beacon;

import android.location.Location;
import android.net.Uri;

import app.analytics.events.LocationActionEvent;
import app.analytics.events.LocationDwellEvent;
import app.analytics.events.LocationEnteredEvent;
import app.analytics.events.LocationEvent;
import app.analytics.events.LocationExitedEvent;
import app.analytics2.Event;
import app.analytics2.EventTracker;
import visits.BeaconLogEntry;
import app.bus.EventBus;
import beaconevents.BeaconTriggerEvent;
import beaconevents.VisitEvent;
import app.engagement.FootFallRecord;
import app.events.Nav;
import app.push.tags.PushTagService;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ValueUtil;

public class DefaultBeaconController implements BeaconActionListener {
    private BeaconDaoManager registry;
    private BeaconTriggerTracker tracker;
    private final BeaconNotifier notifier;
    private final PushTagService tags;
    private final EventTracker dispatcher;

    public DefaultBeaconController(
            BeaconDaoManager registry,
            BeaconTriggerTracker tracker,
            BeaconNotifier notifier,
            PushTagService tags,
            EventTracker dispatcher) {
        this.registry = registry;
        this.tracker = tracker;
        this.notifier = notifier;
        this.tags = tags;
        this.dispatcher = dispatcher;
    }

    private void log(final String message) {
        AppLog.verbose("DefaultBeaconController", message);
    }

    /**
     * Arrival adds the tag and departure removes it. Dwell leaves tags unchanged. Nothing happens
     * when the entry has no tag text or no tag service was given.
     */
    private void handleGeofenceTag(final BeaconLogEntry entry) {
        final String tag = entry.getGeofenceTag();
        if (AppUtil.hasText(tag) && tags != null) {
            AppLog.verbose("DefaultBeaconController", "GeoFence Tag: " + tag);
            switch (entry.getTransition()) {
                case ARRIVAL:
                    tags.addTags(java.util.Collections.singleton(tag));
                    break;
                case DEPARTURE:
                    tags.removeTag(tag);
                    break;
            }
        }
    }

    private void dispatchAction(final BeaconLogEntry entry, final BeaconAction action) {
        // The identity mapper hands the event to the tracker unchanged.
        dispatcher.trackEvent(new LocationActionEvent(entry, action), DefaultBeaconController::passThroughAction);
    }

    private void dispatchTransition(final BeaconLogEntry entry) {
        LocationEvent payload;
        switch (entry.getTransition()) {
            case ARRIVAL:
                payload = new LocationEnteredEvent(entry);
                break;
            case DEPARTURE:
                payload = new LocationExitedEvent(entry);
                break;
            case DWELL:
                payload = new LocationDwellEvent(entry);
                break;
            default:
                payload = null;
                break;
        }
        dispatcher.trackEvent(payload, DefaultBeaconController::passThroughTransition);
    }

    /**
     * Records footfall only for dwell-triggered actions that have footfall tracking on. Location
     * and level come from the action's deeplink URL. A level of "2" records 2, while a missing or
     * non-numeric level gives -1 and no record is made. An entry without priority info records
     * Integer.MIN_VALUE.
     */
    private void trackFootfall(final BeaconLogEntry entry, final BeaconAction action) {
        if (GeofenceTransition.DWELL.equals(action.getTriggerType()) && action.isTrackingFootFall()) {
            final Nav nav = new Nav(Uri.parse(action.getDeeplinkUrl()));
            final Location location = nav.getLocation();
            final int level = ValueUtil.parseIntOr(nav.getLevel(), -1);
            if (location != null && level != -1) {
                final Prioritized priority = entry.getPriorityInfo();
                final FootFallRecord record = new FootFallRecord(
                        location.getLatitude(),
                        location.getLongitude(),
                        level,
                        priority == null ? Integer.MIN_VALUE : priority.getPriority(),
                        entry.getDeviceSerial(),
                        entry.getTimestamp()
                );
                record.recordAsync();
                AppLog.verbose("DefaultBeaconController", " footfall tracking " + record);
            }
        }
    }

    @Override
    public void onChanged(final BeaconLogEntry entry) {
        if (entry != null) {
            EventBus.post(new VisitEvent(entry));
            log(entry.toString());
            handleGeofenceTag(entry);
            dispatchTransition(entry);
            // For an unknown serial no actions are processed, but the visit event, tags and
            // transition tracking above have already happened.
            final BeaconDevice device = registry.getDeviceDao().getBySerial(entry.getDeviceSerial());
            if (device != null) {
                for (final BeaconAction action : device.getActions()) {
                    // The tracker is notified for every action on the device, whether or not this
                    // entry triggers it; footfall is tracked only when the entry triggers it.
                    tracker.onBeaconActionFired(action);
                    if (entry.isTriggeredBy(action)) {
                        trackFootfall(entry, action);
                    }
                    // saveTrigger runs only after shouldTrigger has passed, and
                    // onBeaconActionFired has already run for this action before the check.
                    if (entry.isTriggeredBy(action) && tracker.shouldTrigger(action)) {
                        dispatchAction(entry, action);
                        EventBus.post(new BeaconTriggerEvent(action));
                        tracker.saveTrigger(action);
                        log(String.format("Triggering action %s", action));
                        // With no notifier the action is still tracked, posted and saved, but no
                        // alert is queued.
                        final BeaconNotifier notifier = this.notifier;
                        if (notifier != null) {
                            notifier.enqueue(action, entry.getDeviceSerial());
                        }
                    }
                }
            }
        }
    }

    /**
     * Identity mappers passed to trackEvent.
     */
    private static LocationActionEvent passThroughAction(final LocationActionEvent event) {
        return event;
    }

    private static Event passThroughTransition(final Event event) {
        return event;
    }
}
