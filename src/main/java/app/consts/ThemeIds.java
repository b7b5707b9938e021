/*
 * Holds a single theme resource identifier as a fixed integer constant.
 */
package app.consts;

public final class ThemeIds {
    public static final int themeRes = 2131886474;
}
