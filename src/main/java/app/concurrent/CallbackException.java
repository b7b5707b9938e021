/*
 * Unchecked exception that pairs a message with the underlying cause, so a failure can be rethrown
 * without a throws clause.
 */
package app.concurrent;

public class CallbackException extends RuntimeException {

    public CallbackException(String message, Throwable cause) {
        super(message, cause);
    }

}
