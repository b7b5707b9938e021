package app.ui.details;

/**
 * getPages returns a boolean despite its name.
 */
public interface Checkable2 {
    boolean getPages();
}
