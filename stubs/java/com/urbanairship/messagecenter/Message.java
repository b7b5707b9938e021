package com.urbanairship.messagecenter;

import android.os.Bundle;

import com.urbanairship.push.PushMessage;

import java.util.Date;

/**
 * Stand-in for Airship's rich push Message: one inbox entry made from the push that announced it
 * (its rich message id, title or else alert, the push's extras), sent when it arrived; read and
 * unread marks go back to the inbox's listeners.
 */
public class Message {

    private final Inbox inbox;
    private final String messageId;
    private final String title;
    private final Bundle extras;
    private final Date sentDate;
    private volatile boolean read;
    private volatile boolean deleted;

    Message(Inbox inbox, PushMessage push, Date sentDate) {
        this.inbox = inbox;
        this.messageId = push.getRichPushMessageId();
        this.title = push.getTitle() != null ? push.getTitle() : push.getAlert();
        this.extras = push.getPushBundle();
        this.sentDate = sentDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getExpirationDate() {
        return null;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void markRead() {
        if (!read) {
            read = true;
            inbox.notifyUpdated();
        }
    }

    public void markUnread() {
        if (read) {
            read = false;
            inbox.notifyUpdated();
        }
    }

    public void delete() {
        deleted = true;
        inbox.notifyUpdated();
    }
}
