package com.urbanairship.messagecenter;

/**
 * Stand-in for Airship's MessageCenter: the inbox of rich push messages, made at take-off.
 */
public class MessageCenter {

    private static volatile MessageCenter shared;
    private final Inbox inbox = new Inbox();

    public static MessageCenter shared() {
        if (shared == null) throw new IllegalStateException("Take off must be called before MessageCenter.shared()");
        return shared;
    }

    public static void setShared(MessageCenter messageCenter) {
        shared = messageCenter;
    }

    public Inbox getInbox() {
        return inbox;
    }

    public User getUser() {
        return inbox.getUser();
    }
}
