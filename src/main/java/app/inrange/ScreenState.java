/*
 * Value the presenter passes to the view to name the mode the in-range screen shows.
 */
package app.inrange;

public class ScreenState {

    enum Mode {Venues, Radar}

    private final Mode mode;

    public ScreenState(final Mode mode) {
        this(mode, null);
    }

    public Mode getMode() {
        return mode;
    }

    public ScreenState(Mode mode, String venueUrl) {
        this.mode = mode;
    }
}
