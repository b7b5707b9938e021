package com.urbanairship.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.PrivacyManager;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Airship's PushManager. With no push transport here, deliverPush is where a push
 * arrives (what the transport would hand on): a rich push goes into the message center's inbox,
 * a notification is posted when user notifications are on and the push has an alert, and the
 * push listeners and the notification listener are told. openNotification is what tapping the
 * notification runs: the notification listener, then the push's actions.
 */
public class PushManager {

    private static final String DEFAULT_CHANNEL = "com.urbanairship.default";
    private static final AtomicInteger notificationIds = new AtomicInteger(1000);

    private final Context context;
    private final AirshipConfigOptions options;
    private final PrivacyManager privacyManager;
    private final ActionRegistry actionRegistry;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private volatile NotificationListener notificationListener;
    private volatile boolean userNotificationsEnabled;

    public PushManager(Context context, AirshipConfigOptions options, PrivacyManager privacyManager, ActionRegistry actionRegistry) {
        this.context = context;
        this.options = options;
        this.privacyManager = privacyManager;
        this.actionRegistry = actionRegistry;
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void removePushListener(PushListener listener) {
        pushListeners.remove(listener);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    /**
     * Each call counts as a new push here, with no check for a canonical push id already received,
     * which Airship makes before handling a push.
     */
    public void deliverPush(PushMessage message) {
        if (!privacyManager.isEnabled(PrivacyManager.FEATURE_PUSH)) return;
        if (message.getRichPushMessageId() != null && privacyManager.isEnabled(PrivacyManager.FEATURE_MESSAGE_CENTER)) {
            // Airship answers a rich push by fetching the inbox from its server; this stub puts a
            // message built from the push straight into the inbox.
            MessageCenter.shared().getInbox().receive(message);
        }
        NotificationInfo info = userNotificationsEnabled && message.getAlert() != null ? postNotification(message) : null;
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, info != null);
        }
        NotificationListener listener = notificationListener;
        if (info != null && listener != null) listener.onNotificationPosted(info);
    }

    public void openNotification(NotificationInfo info) {
        NotificationListener listener = notificationListener;
        boolean handled = listener != null && listener.onNotificationOpened(info);
        Map<String, ActionValue> actions = info.getMessage().getActions();
        for (Map.Entry<String, ActionValue> action : actions.entrySet()) {
            ActionRegistry.Entry entry = actionRegistry.getEntry(action.getKey());
            if (entry != null) {
                // Each action is performed at once on the caller's thread with no acceptsArguments
                // check; Airship runs push actions through an action run request that checks the
                // arguments first and runs asynchronously.
                entry.getDefaultAction().perform(new ActionArguments(action.getValue(), info.getMessage()));
            }
        }
        if (!handled && actions.isEmpty()) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private NotificationInfo postNotification(PushMessage message) {
        String channel = options.notificationChannel != null ? options.notificationChannel : DEFAULT_CHANNEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = notificationIds.incrementAndGet();
        Intent open = new Intent(context, NotificationProxyReceiver.class)
                .putExtra(NotificationProxyReceiver.EXTRA_PUSH_BUNDLE, message.getPushBundle())
                .putExtra(NotificationProxyReceiver.EXTRA_NOTIFICATION_ID, id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(options.notificationIcon != 0 ? options.notificationIcon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
        return new NotificationInfo(message, id);
    }
}
