package app.badges;

/**
 * Posted on the event bus when the badge counts change, so that screens showing them refresh.
 */
public class BadgeUpdateEvent {
}
