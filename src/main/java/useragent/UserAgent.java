/*
 * Returns one fixed user agent string, the same on every call.
 */
package useragent;

public final class UserAgent {
    public static String getUserAgent() {
        return "okhttp/2.7.0";
    }
}
