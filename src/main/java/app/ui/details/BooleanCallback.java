package app.ui.details;

/**
 * Single-method callback delivering a boxed Boolean result, which may be null.
 */
public interface BooleanCallback {
    void onResult(Boolean result);
}
