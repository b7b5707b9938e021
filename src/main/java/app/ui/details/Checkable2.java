package app.ui.details;

/**
 * handleBackPress returns whether the back press was handled.
 */
public interface Checkable2 {
    boolean handleBackPress();
}
