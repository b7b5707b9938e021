/*
 * Callbacks an analytics backend implements; AnalyticsManager delivers user, event, screen,
 * purchase, start, reset and stop calls to each registered listener.
 */
package analytics;

import app.account.User;
import app.tracking.ScreenViewEvent;
import app.tracking.TrackEvent;
import app.tracking.TrackedEvent;

public interface AnalyticsListener {
    void onUser(User user);

    void onEvent(TrackEvent analyticsEvent);

    void onScreen(ScreenViewEvent coreModel);

    void onPurchase(TrackedEvent purchaseEvent);

    void onStart();

    void reset();

    void onStop();
}
