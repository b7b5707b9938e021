/*
 * Two horizontal alignment choices, left and right, as plain constants.
 */
package app.model.types;

public enum Alignment {
    left, right
}
