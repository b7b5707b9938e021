package app.game;

/**
 * Thrown when the game's sections may not be fetched: game connections are off for a signed-in
 * attendee.
 */
public class NoPermissionException extends Exception {
}
