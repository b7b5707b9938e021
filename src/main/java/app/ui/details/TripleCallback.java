package app.ui.details;

/**
 * Reports success, a message string and one extra boolean flag.
 */
public interface TripleCallback {
    void onResult(boolean success, String message, boolean flag);
}
