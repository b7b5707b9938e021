package app.ui.details;

/**
 * handleBackPress returns whether the back press was handled.
 */
public interface Dismissable {
    boolean handleBackPress();
}
