/*
 * Builds and posts an Android media-style notification whose actions are a previous/next toggle
 * plus up to four extra buttons. Builder creates the MediaNotification in its constructor, and the
 * MediaNotification constructor registers the channel. Added actions go straight into the
 * notification, and build fills in a default icon and title. The public setters can still change
 * content afterwards. Each showNotification call assembles a fresh NotificationCompat builder from
 * the current fields and reposts it. showPlaceholder posts a simpler notification under its own
 * id.
 */
package com.pritelor.player.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import app.config.SemanticStrings;

import app.res2.Drawables;
import app.res2.StringRes;

import app.util.NotificationChannels;

public class MediaNotification {
    private final Context context;
    /**
     * May be null if getSystemService returns nothing; showPlaceholder, showNotification and
     * cancel each check it before use.
     */
    private final NotificationManager notificationManager;

    /**
     * Shown in the toggle slot when the notification is not ongoing; nextAction takes that slot
     * when it is ongoing.
     */
    private final MediaAction prevAction;
    private final MediaAction nextAction;

    /**
     * Actions placed before the toggle; secondaryActions go after it, and together the two lists
     * never hold more than four entries.
     */
    private final List<MediaAction> primaryActions;
    private final List<MediaAction> secondaryActions;

    private Bitmap largeIcon;
    private String contentTitle;
    private String contentText;
    private String subText;
    private PendingIntent contentIntent;
    private PendingIntent cancelIntent;

    private int smallIcon;
    /**
     * Number of extra actions marked compact so far, never above two.
     */
    private int compactCount = 0;

    /**
     * Stages content values until build copies them across; actions bypass this staging and enter
     * the notification at once, so the action limits already apply while building.
     */
    public static class Builder {
        private final Context context;
        private final MediaNotification notification;
        private Bitmap largeIcon;
        private String contentTitle;
        private String contentText;
        private String subText;
        private PendingIntent contentIntent;
        private PendingIntent cancelIntent;

        private int smallIcon;

        public Builder(final Context context, final PendingIntent prevIntent, final PendingIntent nextIntent) {
            this(context, Drawables.ic_media_previous, prevIntent, Drawables.ic_media_next, nextIntent);
        }

        /**
         * Both toggle actions are created compact, though applyActions lists the toggle among the
         * compact indexes without reading that flag.
         */
        public Builder(final Context context, final int prevIcon, final PendingIntent prevIntent, final int nextIcon, final PendingIntent nextIntent) {
            this.notification = new MediaNotification(context,
                    new MediaAction(prevIcon, prevIntent, true),
                    new MediaAction(nextIcon, nextIntent, true)
            );
            this.context = context;
        }

        public Builder addAction(int iconResId, PendingIntent pendingIntent, boolean isPrimary, boolean isCompact) {
            notification.addAction(iconResId, pendingIntent, isPrimary, isCompact);
            return this;
        }

        /**
         * Adds an ordinary extra action with the backward drawable; it counts toward the limit of
         * four and is separate from the toggle's prevIntent.
         */
        public Builder addPrevAction(PendingIntent pendingIntent, boolean isPrimary, boolean isCompact) {
            notification.addAction(Drawables.ic_media_backward, pendingIntent, isPrimary, isCompact);
            return this;
        }

        public Builder addNextAction(PendingIntent pendingIntent, boolean isPrimary, boolean isCompact) {
            notification.addAction(Drawables.ic_media_forward, pendingIntent, isPrimary, isCompact);
            return this;
        }


        /**
         * Returns the one notification made in the constructor, so a second build hands back the
         * same object with values copied again. A small icon of 0 and a null large icon or title
         * fall back to app resources; text, subtext and both intents stay null when unset.
         */
        public MediaNotification build() {
            if (smallIcon == 0) {
                smallIcon = Drawables.ic_media_center;
            }
            notification.setSmallIcon(smallIcon);

            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), Drawables.push_icon_large);
            }
            notification.setLargeIcon(largeIcon);

            if (contentTitle == null) {
                contentTitle = context.getString(StringRes.media_default_title);
            }

            notification.setContentTitle(contentTitle);
            notification.setContentText(contentText);
            notification.setSubText(subText);
            notification.setContentIntent(contentIntent);
            notification.setCancelIntent(cancelIntent);

            return notification;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setSubText(String subText) {
            this.subText = subText;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.contentTitle = title;
            return this;
        }

        public Builder setCancelIntent(PendingIntent cancelIntent) {
            this.cancelIntent = cancelIntent;
            return this;
        }
    }

    /**
     * Notification action with an empty title that also records whether it belongs in compact
     * view.
     */
    private static class MediaAction extends NotificationCompat.Action {
        private final boolean compact;

        private boolean isCompact() {
            return compact;
        }

        private MediaAction(int icon, PendingIntent intent, boolean isCompact) {
            super(icon, "", intent);

            this.compact = isCompact;
        }
    }

    /**
     * Channels exist only from Android 8.0 (API 26); the channel id here must match the one both
     * show methods pass to NotificationCompat.Builder.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannel(context,
                    "com.pritelor.notifications.media", context.getString(StringRes.media_channel_name),
                    context.getString(StringRes.media_channel_description), NotificationManager.IMPORTANCE_HIGH
            );
        }
    }

    /**
     * Private, so instances come only from Builder; the channel is created here, before any show
     * method can post to it.
     */
    private MediaNotification(Context context, MediaAction prevAction, MediaAction nextAction) {
        this.context = context;
        this.prevAction = prevAction;
        this.nextAction = nextAction;

        primaryActions = new ArrayList<>();
        secondaryActions = new ArrayList<>();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createChannel();
    }

    // Takes at most four extra actions, of which at most two are shown in compact view.
    public void addAction(final int iconResId, final PendingIntent pendingIntent, final boolean isPrimary, final boolean isCompact) {
        // A fifth or later action is dropped silently, and its compact request is not counted.
        if (primaryActions.size() + secondaryActions.size() >= 4) {
            return;
        }

        int compactCount = this.compactCount;
        // A compact request beyond the second is kept as a non-compact action, and the counter does
        // not advance for it.
        boolean shownCompact = compactCount < 2 && isCompact;
        // For example, three compact requests in a row give compact, compact, then non-compact,
        // leaving compactCount at 2.
        this.compactCount = shownCompact ? compactCount + 1 : compactCount;

        MediaAction action = new MediaAction(iconResId, pendingIntent, shownCompact);

        if (isPrimary) {
            primaryActions.add(action);
        } else {
            secondaryActions.add(action);
        }
    }

    /**
     * Removes only the notification posted by showNotification; the placeholder uses a different
     * id and stays.
     */
    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(214754);
        }
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setContentTitle(String title) {
        this.contentTitle = title;
    }

    public void setCancelIntent(PendingIntent cancelIntent) {
        this.cancelIntent = cancelIntent;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Posts a dismissable, non-ongoing notification with no actions or media style. It uses the
     * stored content intent when set but ignores the stored title, text and icons.
     */
    public void showPlaceholder() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.pritelor.notifications.media")
                .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(Drawables.ic_media_placeholder)
                .setContentTitle(SemanticStrings.getMediaPlayerError())
                .setContentText(context.getString(StringRes.media_default_title))
                .setAutoCancel(true)
                .setOngoing(false);

        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent);
        }

        if (notificationManager != null) {
            notificationManager.notify(214755, notificationBuilder.build());
        }
    }

    /**
     * Ongoing posts show nextAction in the toggle slot and omit the delete intent; other posts
     * show prevAction and fire cancelIntent when dismissed. The media style's cancel button uses
     * cancelIntent either way.
     */
    public void showNotification(boolean isOngoing) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.pritelor.notifications.media")
                .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setAutoCancel(false)
                .setOngoing(isOngoing);

        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent);
        }

        if (!isOngoing && cancelIntent != null) {
            notificationBuilder.setDeleteIntent(cancelIntent);
        }

        applyActions(notificationBuilder, isOngoing);

        if (notificationManager != null) {
            // Same id as cancel, so each call replaces the earlier notification instead of adding
            // another.
            notificationManager.notify(214754, notificationBuilder.build());
        }
    }

    private void applyActions(NotificationCompat.Builder notificationBuilder, final boolean isOngoing) {
        List<Integer> compactActions = new ArrayList<>();

        // The toggle action sits between the primary and secondary actions and is always compact.
        for (int i = 0, size = primaryActions.size() + secondaryActions.size(); i <= size; i++) {
            // With primary [A compact] and secondary [B compact, C], size is 3 and i runs 0 to 3.
            // At i=0 it adds A (index 0), at i=1 the toggle (index 1) and B (index 2), at i=2 C,
            // and at i=3 nothing. The order is A, toggle, B, C with compact indexes 0, 1, 2.
            if (i < primaryActions.size()) {
                MediaAction action = primaryActions.get(i);

                notificationBuilder.addAction(action);

                if (action.isCompact()) {
                    compactActions.add(i);
                }
            } else {
                // True once, at the first index past the primaries; with no extra actions that is
                // i=0, giving a lone toggle at index 0.
                if (i == primaryActions.size()) {
                    notificationBuilder.addAction(isOngoing ? nextAction : prevAction);
                    compactActions.add(i);
                }

                if (i < size) {
                    MediaAction action = secondaryActions.get(i - primaryActions.size());

                    notificationBuilder.addAction(action);

                    if (action.isCompact()) {
                        // The toggle takes one slot before the secondaries, so a secondary's
                        // position in the notification is i + 1.
                        compactActions.add(i + 1);
                    }
                }
            }
        }

        // There are at most three compact indexes: up to two extra actions plus the toggle.
        final int totalCompactActions = compactActions.size();
        int[] compactIndexes = new int[totalCompactActions];

        for (int i = 0; i < totalCompactActions; i++) {
            compactIndexes[i] = compactActions.get(i);
        }

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

        if (cancelIntent != null) {
            mediaStyle.setShowCancelButton(true).setCancelButtonIntent(cancelIntent);
        }

        // These are positions in the action order built above, so changing that order means
        // changing how the indexes are collected.
        mediaStyle.setShowActionsInCompactView(compactIndexes);

        notificationBuilder.setStyle(mediaStyle);
    }
}
