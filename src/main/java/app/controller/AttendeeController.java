/*
 * Details presenter for attendees; it builds its sections exactly as DefaultDetailsController
 * does.
 */
package app.controller;

import app.eventdetail.DetailPlugin;
import app.ui.details.ScreenHost;

/**
 * The details presenter for attendees.
 */
public class AttendeeController extends DefaultDetailsController {
    public AttendeeController(ScreenHost fragment, DetailPlugin plugin) {
        super(fragment, plugin);
    }
}
