package app.types;

/**
 * The kind of item that a details section shows.
 */
public enum ItemKind {
    EVENT,
    INDEX,
    VENUE,
    ATTENDEE
}
