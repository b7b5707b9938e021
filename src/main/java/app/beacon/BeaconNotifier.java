/*
 * Batches beacon actions into a shared pending queue and later turns them into alert navigations
 * that go out through the router. enqueue adds a PendingAlert and schedules a flush task after the
 * configured delay. Each flush drains whatever is pending at that moment. A lone alert is
 * dispatched with its own message. A batch first has its tag and favorite deeplinks routed, then
 * one alert is chosen from the fallback messages and sent. On Android O and later the constructor
 * creates the notification channel that sendAlert names.
 */
package app.beacon;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.concurrent.TaskScheduler;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.events.Nav;
import app.res2.StringRes;
import app.sync.BackgroundExecutor;
import app.util.AppUtil;
import app.util.NotificationChannels;
import app.util.ReplaceInfoUtil;

public class BeaconNotifier {
    /**
     * Vector synchronizes each call on its own, and alerts are added from callers while flushes
     * run on the scheduler. The flush copies the queue and then removes exactly those elements, so
     * an alert added between the two calls stays for a later flush.
     */
    private final Collection<PendingAlert> pending = new Vector<>();
    private final TaskScheduler scheduler;
    private final BeaconTriggerTracker tracker;
    private final ReplaceInfoUtil router;

    private void createNotificationChannel() {
        // Channels exist only from API 26. This id must match the channel id set in sendAlert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Context context = Controller.getAppContext();
            NotificationChannels.createChannel(
                    context,
                    "com.pritelor.notifications.beacons",
                    context.getString(StringRes.beacon_channel_name),
                    context.getString(StringRes.beacon_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
        }
    }

    /**
     * Takes the scheduler and router as arguments. The public constructor supplies the app
     * defaults for both.
     */
    BeaconNotifier(final BeaconTriggerTracker tracker, final TaskScheduler scheduler, final ReplaceInfoUtil router) {
        this.scheduler = scheduler;
        this.tracker = tracker;
        this.router = router;
        createNotificationChannel();
    }

    public BeaconNotifier(final BeaconTriggerTracker tracker) {
        this(
                tracker,
                BackgroundExecutor.getInstance().getScheduler(),
                new ReplaceInfoUtil());
    }

    /**
     * Picks one alert to represent a batch, trying fallback messages in list order. With fallbacks
     * A "" and B "Hi {:beacon_active_count:}" and three active venues, B is chosen and sent as "Hi
     * 3". Every alert visited has its text overwritten. If all fallbacks are empty, the last alert
     * ends up with empty text and nothing is sent.
     */
    private void selectAlert(final List<PendingAlert> alerts) {
        PendingAlert resolved = alerts.get(0);
        // Start from the first alert's fallback message and iterate till one has text
        {
            // Each alert's text is replaced by its fallback. If that fallback is empty, the loop
            // moves on to the next alert's fallback message.
            resolved.text = resolved.event.getFallbackMessage();
            for (int i = 1; TextUtils.isEmpty(resolved.text) && i < alerts.size(); ++i) {
                resolved = alerts.get(i);
                resolved.text = resolved.event.getFallbackMessage();
            }
            // A fallback deeplink with text replaces the action. Otherwise the event's own
            // deeplink, set at construction, is kept.
            final String originalAction = resolved.event.getFallbackDeeplinkUrl();
            if (AppUtil.hasText(originalAction)) {
                resolved.action = new Nav(Uri.parse(originalAction));
            }
        }
        // Resolve contextual strings
        if (AppUtil.hasText(resolved.text)) {
            // Fills in the active venue count, e.g. "{:beacon_active_count:} nearby" becomes "3
            // nearby" when three venues are active.
            resolved.text = resolved.text.replace(
                    "{:beacon_active_count:}",
                    String.valueOf(tracker.getActiveVenueCount()));
        }
        // Send the notification; tag and favorite deeplinks were already routed for the batch
        if (!TextUtils.isEmpty(resolved.text)) {
            // The text is non-empty here, so dispatch takes the template-and-alert branch rather
            // than routing.
            dispatch(resolved);
        }
    }

    private Runnable createFlushTask() {
        return () -> {
            final List<PendingAlert> elementList = new ArrayList<>(BeaconNotifier.this.pending);
            pending.removeAll(elementList);
            // A size of 0 falls to default and does nothing. With three enqueues before the first
            // flush runs, that flush handles all three and the other two find the queue empty.
            switch (elementList.size()) {
                case 1:
                    dispatch(elementList.get(0));
                    break;
                default:
                    if (elementList.size() > 1) {
                        // This must run before selectAlert, which can replace an alert's action
                        // with its fallback deeplink.
                        routeAllTagged(elementList);
                        selectAlert(elementList);
                    }
            }
        };
    }

    /**
     * With empty text, only a tag or favorite deeplink of the event is routed and no alert is
     * shown. Otherwise the text is expanded through the template, if there is one, and then sent.
     */
    private void dispatch(final PendingAlert alert) {
        final BeaconAction event = alert.event;
        if (TextUtils.isEmpty(alert.text)) {
            routeIfTagged(event.getDeeplink());
        } else {
            if (alert.template != null) {
                alert.text = alert.template.parseTemplate(Controller.getAppContext(), alert.text, null, false);
            }
            sendAlert(alert);
        }
    }

    /**
     * Only the two paths below are forwarded. A null nav, a null path or any other path is
     * ignored.
     */
    private void routeIfTagged(final Nav nav) {
        if (nav != null) {
            final String path = nav.getPath();
            if (path != null) {
                switch (path) {
                    case "/tag_urban_airship":
                    case "/favorite":
                        send(nav);
                        break;
                }
            }
        }
    }

    private void send(final Nav nav) {
        // Every navigation this class emits, alerts included, goes through here with the same
        // false option.
        router.postWithOptions(nav, false);
    }

    /**
     * Builds an "/alert" navigation that carries the alert id, the target deeplink as a string
     * (null if none), the message, the shared title, the background flag, the channel id, and the
     * tag as the beacon major.
     */
    private void sendAlert(final PendingAlert alert) {
        final Nav nav = new Nav("/alert");
        final Nav alertNav = alert.action;
        nav.setBeaconActionId(alert.eventId);
        nav.setAlertNav(alertNav == null ? null : alertNav.toString());
        nav.setAlertMessage(alert.text);
        nav.setAlertTitle(SemanticStrings.getBeaconNotificationTitle());
        nav.setAlertBackground(alert.event.isBackgroundModeEnabled());
        nav.setAlertChannelId("com.pritelor.notifications.beacons");
        nav.setBeaconMajor(alert.tag);
        send(nav);
    }

    private void routeAllTagged(final List<PendingAlert> alerts) {
        for (final PendingAlert notification : alerts) {
            final Nav nav = notification.action;
            if (nav != null) {
                final String path = nav.getPath();
                if (path != null) {
                    switch (path) {
                        case "/tag_urban_airship":
                        case "/favorite":
                            send(nav);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each call schedules its own flush, so several calls inside the delay window collapse into
     * one batch.
     */
    void enqueue(final BeaconAction event, final String tag) {
        pending.add(new PendingAlert(event, tag));
        scheduler.schedule(createFlushTask(), AppConfig.getMultiMessageDelaySeconds(), TimeUnit.SECONDS);
    }

    /**
     * Snapshot of one triggered action. text and action start from the event's message and
     * deeplink and may later be rewritten by selectAlert and dispatch. template is the deeplink's
     * model, or null when there is no deeplink.
     */
    private static class PendingAlert {
        final String eventId;
        private Nav action;
        String text;
        final BeaconAction event;
        final String tag;
        final DataObject template;

        PendingAlert(final BeaconAction event, final String tag) {
            this.eventId = event.getUniqueSerial();
            this.event = event;
            this.tag = tag;
            this.text = event.getMessage();
            this.action = event.getDeeplink();
            if (this.action != null) {
                this.template = this.action.getModel();
            } else {
                this.template = null;
            }
        }
    }
}
