package com.urbanairship.channel;

/**
 * Stand-in for Airship's NamedUser: the app's own id for the user behind this channel.
 */
public class NamedUser {

    private volatile String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
