/*
 * Holds a single menu resource identifier as a fixed integer constant.
 */
package app.consts;

public final class MenuIds {
    public static final int menuRes = 2131231156;
}
