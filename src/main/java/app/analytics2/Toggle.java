/*
 * Contract for a switch with an enabled state and a separate checked flag.
 */
package app.analytics2;

public interface Toggle {
    void disable();

    void enable();

    boolean isChecked();

    boolean isEnabled();

    void setChecked(boolean checked);
}
