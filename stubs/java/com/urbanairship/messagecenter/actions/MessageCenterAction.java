package com.urbanairship.messagecenter.actions;

import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionResult;

/**
 * Stand-in for Airship's message center action ("open_mc_action", "^mc"). Airship's own message
 * center screens are not part of the stand-in, so by default it opens nothing; the app puts its
 * own in its place.
 */
public class MessageCenterAction extends Action {

    @Override
    public ActionResult perform(ActionArguments arguments) {
        return ActionResult.newEmptyResult();
    }
}
