package app.core;

/**
 * Two fixed integer constants that callers reference by name, not value.
 */
public final class StringIds {

    public final static int titleFirst = 2131886775;

    public final static int titleSecond = 2131886785;
}
