package app.inrange;

/**
 * Carries the screen mode; applyState compares modes to decide whether to redraw.
 */
public class ScreenState {

    enum Mode {Venues, Radar}

    private final Mode mode;

    public ScreenState(final Mode md) {
        this(md, null);
    }

    public Mode getMode() {
        return mode;
    }

    public ScreenState(Mode md, String venueUrl) {
        mode = md;
    }
}
