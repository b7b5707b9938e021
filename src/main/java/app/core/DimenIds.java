package app.core;

/**
 * Two fixed integer constants that callers refer to by name.
 */
public final class DimenIds {

    public final static int dimenFirst = 2131034146;

    public final static int dimenSecond = 2131034147;
}
