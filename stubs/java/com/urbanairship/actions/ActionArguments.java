package com.urbanairship.actions;

import android.os.Bundle;

import com.urbanairship.push.PushMessage;

/**
 * Stand-in for Airship's ActionArguments: the value an action runs with, and its metadata (the
 * push message that carried it, under "com.urbanairship.PUSH_MESSAGE").
 */
public class ActionArguments {

    public static final String PUSH_MESSAGE_METADATA = "com.urbanairship.PUSH_MESSAGE";

    private final ActionValue value;
    private final Bundle metadata = new Bundle();

    public ActionArguments(ActionValue value, PushMessage message) {
        this.value = value == null ? new ActionValue(null) : value;
        if (message != null) metadata.putParcelable(PUSH_MESSAGE_METADATA, message);
    }

    public ActionValue getValue() {
        return value;
    }

    public Bundle getMetadata() {
        return metadata;
    }
}
