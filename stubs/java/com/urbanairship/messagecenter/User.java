package com.urbanairship.messagecenter;

import java.util.UUID;

/**
 * Stand-in for Airship's message center user: the id and password the inbox's pages are read
 * with, made once for this install.
 */
public class User {

    private final String id = UUID.randomUUID().toString();
    private final String password = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
