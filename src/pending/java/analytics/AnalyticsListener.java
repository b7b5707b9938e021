package analytics;

import app.account.User;

/**
 * Receives analytics calls from the manager; onStart runs before any queued calls are delivered.
 */
public interface AnalyticsListener {
    void onUser(User user);

    void onEvent(AnalyticsEvent analyticsEvent);

    void onScreen(CoreModel coreModel);

    void onPurchase(PurchaseEvent purchaseEvent);

    void onStart();

    void reset();

    void onStop();
}
