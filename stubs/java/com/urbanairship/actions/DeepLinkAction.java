/*
 * Starts a view intent for the argument's link in a new task, and returns the argument unchanged.
 */
package com.urbanairship.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.urbanairship.UAirship;

/**
 * Stand-in for Airship's deep link action ("deep_link_action", "^d"): views the link.
 */
public class DeepLinkAction extends Action {

    @Override
    public ActionResult perform(ActionArguments arguments) {
        String link = arguments.getValue().getString();
        Context context = UAirship.getApplicationContext();
        if (link != null && context != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return ActionResult.newResult(arguments.getValue());
    }
}
