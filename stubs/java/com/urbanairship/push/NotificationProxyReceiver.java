package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

/**
 * Stand-in for Airship's receiver behind a notification's tap: hands the opened notification to
 * the push manager once the airship flies.
 */
public class NotificationProxyReceiver extends BroadcastReceiver {

    static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push_bundle";
    static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationInfo info = new NotificationInfo(
                new PushMessage(intent.getBundleExtra(EXTRA_PUSH_BUNDLE)), intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        UAirship.shared(airship -> airship.getPushManager().openNotification(info));
    }
}
