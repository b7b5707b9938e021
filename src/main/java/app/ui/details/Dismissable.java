package app.ui.details;

/**
 * getPages returns a boolean despite its name.
 */
public interface Dismissable {
    boolean getPages();
}
