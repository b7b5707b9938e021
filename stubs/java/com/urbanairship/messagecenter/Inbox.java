package com.urbanairship.messagecenter;

import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Airship's message center Inbox: the rich push messages received while the app runs
 * (no Airship server to fetch from, so a fetch finishes at once with what is held), newest first;
 * listeners hear of each change.
 */
public class Inbox {

    public interface InboxListener {
        void onInboxUpdated();
    }

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();
    private final User user = new User();

    /** Keeps the rich message that a push announces (see PushManager.deliverPush). */
    public void receive(PushMessage push) {
        synchronized (messages) {
            messages.put(push.getRichPushMessageId(), new Message(this, push, new Date()));
        }
        notifyUpdated();
    }

    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) callback.onFinished(true);
    }

    public Message getMessage(String messageId) {
        synchronized (messages) {
            Message message = messageId == null ? null : messages.get(messageId);
            return message == null || message.isDeleted() ? null : message;
        }
    }

    public List<Message> getMessages() {
        List<Message> list = new ArrayList<>();
        synchronized (messages) {
            for (Message message : messages.values()) {
                if (!message.isDeleted()) list.add(0, message);
            }
        }
        return list;
    }

    public int getUnreadCount() {
        int count = 0;
        for (Message message : getMessages()) {
            if (!message.isRead()) count++;
        }
        return count;
    }

    public User getUser() {
        return user;
    }

    public void addListener(InboxListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InboxListener listener) {
        listeners.remove(listener);
    }

    void notifyUpdated() {
        for (InboxListener listener : listeners) listener.onInboxUpdated();
    }
}
