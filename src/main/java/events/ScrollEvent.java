package events;

/**
 * Posted on the event bus when a details page scrolls: its vertical scroll offset.
 */
public class ScrollEvent {
    private final int scrollY;

    public ScrollEvent(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getScrollY() {
        return scrollY;
    }
}
