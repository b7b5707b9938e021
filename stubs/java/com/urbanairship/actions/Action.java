package com.urbanairship.actions;

/**
 * Stand-in for Airship's Action: work a push names, run with its arguments.
 */
public abstract class Action {
    public abstract ActionResult perform(ActionArguments arguments);
}
