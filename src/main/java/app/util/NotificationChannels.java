/*
 * Registers a notification channel with the system notification manager. Nothing happens when that
 * manager is unavailable.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {

    public static String defaultChannelId = "com.pritelor.notifications.default";

    /**
     * NotificationChannel exists only from Android O on. TargetApi only silences lint, so callers
     * must check the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String id, String name, String description, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }
    }
}
