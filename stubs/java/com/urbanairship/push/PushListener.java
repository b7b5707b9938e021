package com.urbanairship.push;

/**
 * Stand-in for Airship's PushListener: told of every push that arrives (see PushManager).
 */
public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
