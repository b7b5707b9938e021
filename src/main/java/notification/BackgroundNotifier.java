/*
 * Builds and posts a system notification from a Nav's alert fields. It picks an icon (a named
 * drawable or a fallback) and a channel (the nav's own channel if it exists on API 26+, else the
 * default). The body is the alert message as big text, titled with the app name. A tap opens the
 * alert nav's intent, and up to two action buttons are added for the ok and cancel labels. Every
 * pending intent and the notification id share one request code, the hash of the nav's URL string,
 * so posting the same nav again replaces the earlier notification.
 */
package notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ResourceHelper;

import app.events.Nav;

import app.res2.ResIdsSecond;
import app.res2.StringRes;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.NotificationChannels;

/**
 * Shows a notification built from a {@link Nav}
 */
public class BackgroundNotifier {

    /**
     * Show a notification within one's manager
     *
     * @param nav the notification
     */
    public void showNotification(Nav nav) {

        Context context = Controller.getAppContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Could be that no such service is available
        if(notificationManager == null) {

            AppLog.debug("BackgroundNotification", "No NotificationManager found");
            return;

        }

        // getResourceId looks up the alert picture name as a drawable resource. When there is no
        // picture name, or the lookup gives zero or less, the app's notification icon is used
        // instead.
        int iconId = 0;
        if(nav.getAlertPictureUrl() != null) {

            iconId = ResourceHelper.getResourceId("drawable", nav.getAlertPictureUrl());

        }

        if(iconId <= 0) {

            // Fallback
            iconId = ResIdsSecond.notificationIcon;

        }

        String appName = context.getString(StringRes.appName);
        String alertMessage = nav.getAlertMessage();

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(alertMessage);
        bigTextStyle.setBigContentTitle(appName);

        // Start building the notification
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, NotificationChannels.defaultChannelId);

        // One value serves as both the notification id and the request code of every pending
        // intent built below.
        int requestCode = nav.urlString(false).hashCode();
        final String beaconMajor = nav.getBeaconMajor();
        final String beaconActionId = nav.getBeaconActionId();

        // Use the nav's channel id when that channel exists, else the default one
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From API 26 a notification needs a registered channel. A nav channel id that is
            // blank, or that the manager does not know, is replaced by the default id. Below API
            // 26 the builder created above is kept.
            String channelId = nav.getAlertChannelId();
            if(AppUtil.hasText(channelId)) {

                if(notificationManager.getNotificationChannel(channelId) == null) {

                    channelId = NotificationChannels.defaultChannelId;

                }

            } else {

                channelId = NotificationChannels.defaultChannelId;

            }

            // Create with the desired channel id
            nBuilder = new NotificationCompat.Builder(context, channelId);

        }

        {
            PendingIntent contentIntent = null;

            Nav alertNav = nav.getAlertNav();
            if(alertNav != null) {

                // The beacon values are copied onto the alert nav before its intent is created, so
                // a tap carries the same beacon data as the source nav.
                alertNav.setBeaconMajor(beaconMajor);
                alertNav.setBeaconActionId(beaconActionId);

                // The hash code of the URL serves as the request code
                contentIntent = alertNav.createPendingIntent(requestCode);

            }

            nBuilder.setColor(android.graphics.Color.WHITE)
                    .setSmallIcon(iconId)
                    .setContentTitle(appName)
                    .setAutoCancel(true)
                    .setContentText(alertMessage)
                    .setStyle(bigTextStyle);

            // Without an alert nav, the notification has no tap action; auto-cancel still removes
            // it when the user interacts with it.
            if(contentIntent != null) {
                nBuilder.setContentIntent(contentIntent);
            }

        }

        // The ok button appears only when its label has text. It opens the ok URL with the beacon
        // data copied onto it, or falls back to the nav's own intent when that URL is empty.
        if(AppUtil.hasText(nav.getAlertOk())) {
            
            String uri = nav.getAlertOkUrl();
            PendingIntent okPendingIntent;
            
            if (!TextUtils.isEmpty(uri)) {
                Nav okNav = new Nav(Uri.parse(uri));
                okNav.setBeaconMajor(beaconMajor);
                okNav.setBeaconActionId(beaconActionId);
                okPendingIntent = okNav.createPendingIntent(requestCode);
            } else {
                okPendingIntent = nav.createPendingIntent(requestCode);
            }
            
            nBuilder.addAction(new NotificationCompat.Action(0, nav.getAlertOk(), okPendingIntent));
        }

        // The cancel button follows the same rules as the ok button, using the cancel label and
        // cancel URL.
        if(AppUtil.hasText(nav.getAlertCancel())) {

            String uri = nav.getAlertCancelUrl();
            PendingIntent cancelPendingIntent;
            if (!TextUtils.isEmpty(uri)) {
                Nav cancelNav = new Nav(Uri.parse(uri));
                cancelNav.setBeaconMajor(beaconMajor);
                cancelNav.setBeaconActionId(beaconActionId);
                cancelPendingIntent = cancelNav.createPendingIntent(requestCode);
            } else {
                cancelPendingIntent = nav.createPendingIntent(requestCode);
            }
            
            nBuilder.addAction(new NotificationCompat.Action(0, nav.getAlertCancel(), cancelPendingIntent));
        }

        notificationManager.notify(requestCode, nBuilder.build());

    }

}
