package app.core;

/**
 * Four fixed integer constants, grouped so callers can refer to them by name.
 */
public final class DrawableIds {

    public final static int iconFirst = 2130837530;

    public final static int iconSecond = 2130837531;

    public final static int iconThird = 2130837532;

    public final static int iconFourth = 2130837533;
}
