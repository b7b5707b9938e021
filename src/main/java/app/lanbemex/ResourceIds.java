/*
 * Holds a single compiled layout resource identifier as an int constant.
 */
package app.lanbemex;

public final class ResourceIds {
    public static final int layoutId = 2131689480;
}
