package com.urbanairship.actions;

/**
 * Stand-in for Airship's ActionResult: what an action hands back, a value or nothing.
 */
public class ActionResult {

    private final ActionValue value;

    private ActionResult(ActionValue value) {
        this.value = value;
    }

    public static ActionResult newResult(ActionValue value) {
        return new ActionResult(value);
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult(new ActionValue(null));
    }

    public ActionValue getValue() {
        return value;
    }
}
