/*
 * Four search category constants with no attached values or behaviour.
 */
package app.model.types;

public enum SearchCategory {
    INDEX,
    ATTENDEE,
    VENUE,
    EVENT,
}
