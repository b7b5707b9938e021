package app.ui.details;

/**
 * Receives a time as a long together with one boolean flag.
 */
public interface TimeListener {
    void onTime(long time, boolean flag);
}
