package com.urbanairship.push;

/**
 * Stand-in for Airship's NotificationListener: told when a push's notification is posted,
 * opened or dismissed, or one of its buttons used. onNotificationOpened answers whether the
 * listener handled the open itself.
 */
public interface NotificationListener {
    void onNotificationPosted(NotificationInfo notificationInfo);

    boolean onNotificationOpened(NotificationInfo notificationInfo);

    void onNotificationDismissed(NotificationInfo notificationInfo);

    boolean onNotificationActionOpened(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    void onNotificationActionPerformed(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);
}
