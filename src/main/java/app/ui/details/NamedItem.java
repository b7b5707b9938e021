package app.ui.details;

/**
 * Name and value pair with an enabled flag that can be changed.
 */
public interface NamedItem {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getName();

    String getValue();
}
