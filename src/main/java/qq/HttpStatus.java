/*
 * Classifies status codes by range, lower bound included and upper excluded: 299 is successful,
 * while 300 is none of the three.
 */
package qq;

/** The classes of HTTP status codes. */
public final class HttpStatus {

    private HttpStatus() {
    }

    public static boolean isSuccessful(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isClientError(int status) {
        return status >= 400 && status < 500;
    }

    public static boolean isServerError(int status) {
        return status >= 500 && status < 600;
    }
}
