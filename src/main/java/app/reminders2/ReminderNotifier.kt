/*
 * Helpers for reminder alarms and their notifications. buildPendingIntent packs a reminder's text
 * and deep link into a broadcast PendingIntent for a receiver class. showReminder posts a
 * notification that opens a deep link when tapped. It posts to a fixed channel id, which on API 26
 * and later must already exist, for instance through createChannel.
 */
package app.reminders2

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.res2.ResIdsSecond

import com.selbero.azimov.Controller

/**
 * Creates the reminder notification channel, shows reminder notifications
 * and builds the broadcast intents used for reminder alarms.
 */
object ReminderNotifier {

    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level before
     * calling; importance defaults to high.
     */
    @TargetApi(26)
    fun createChannel(
        context: Context,
        channelId: String,
        channelName: String,
        description: String?,
        importance: Int = NotificationManager.IMPORTANCE_HIGH
    ) {
        val channel = NotificationChannel(channelId, channelName, importance).apply {
            this.description = description
            shouldShowLights()
            shouldVibrate()
        }
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(channel)
    }

    fun showReminder(
        context: Context,
        notificationId: Int,
        title: String,
        subtitle: String,
        deepLink: Uri
    ) {
        val intent = Intent(Intent.ACTION_VIEW, deepLink).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The notification id doubles as the request code, so each reminder gets its own content
        // intent rather than sharing one.
        val pi = PendingIntent.getActivity(
            context, notificationId, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, "com.pritelor.reminders")
            .setSmallIcon(ResIdsSecond.resIdUpperR0)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(subtitle))
            .setContentIntent(pi)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // Posting again with the same id replaces the notification already shown.
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    fun buildPendingIntent(
        requestCode: Int,
        title: String = "",
        subtitle: String? = null,
        deeplink: String? = null,
        cls: Class<*>
    ): PendingIntent? {

        val intent = Intent(Controller.getAppContext(), cls).apply {
            putExtra("requestCode", requestCode)
            putExtra("title", title)
            putExtra("subtitle", subtitle)
            putExtra("deeplink", deeplink)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
        // request code and class, and FLAG_IMMUTABLE is required on API 31 and later.
        return PendingIntent.getBroadcast(
            Controller.getAppContext(),
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
