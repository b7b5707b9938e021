package com.urbanairship.actions;

/**
 * Stand-in for Airship's ActionValue: an action's argument, here a string or nothing.
 */
public class ActionValue {

    private final String value;

    public ActionValue(String value) {
        this.value = value;
    }

    public static ActionValue wrap(String value) {
        return new ActionValue(value);
    }

    public String getString() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }
}
