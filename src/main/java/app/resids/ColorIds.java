/*
 * Holds three consecutive integer resource identifiers as fixed static constants.
 */
package app.resids;

public final class ColorIds {
    public static final int firstId = 2131231021;
    public static final int secondId = 2131231022;
    public static final int thirdId = 2131231023;
}
