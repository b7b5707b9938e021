/*
 * Holds a single layout resource identifier as a fixed integer constant.
 */
package app.consts;

public final class LayoutIds {
    public static final int layoutRes = 2130968918;
}
