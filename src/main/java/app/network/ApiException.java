/*
 * Checked exception for API failures, carrying a message and an optional cause.
 */
package app.network;

public class ApiException extends Exception {

    public ApiException(String msg) {
        super(msg);
    }

    public ApiException(String msg, final Throwable cause) {
        super(msg, cause);
    }
}
