package app.ui.details;

/**
 * Notified with a single integer position.
 */
public interface PositionListener {
    void onPosition(int position);
}
