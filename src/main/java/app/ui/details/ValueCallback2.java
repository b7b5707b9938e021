package app.ui.details;

/**
 * Delivers a boxed success flag, possibly null, alongside a typed value.
 */
public interface ValueCallback2<T> {
    void onValue(Boolean success, T value);
}
