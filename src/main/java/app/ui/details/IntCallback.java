package app.ui.details;

/**
 * Single-method callback delivering one primitive int, so never null.
 */
public interface IntCallback {
    void onResult(int result);
}
