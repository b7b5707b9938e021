package app.status;

/** Handles an error status of a response; true when it was handled. */
public interface StatusHandler {
    boolean handle(int statusCode);
}
