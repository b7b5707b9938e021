package app.ui.details;

/**
 * Receives a range as two long values, start and end.
 */
public interface RangeCallback {
    void onRange(long start, long end);
}
