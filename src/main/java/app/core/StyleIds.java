package app.core;

/**
 * One fixed integer constant, read by name wherever this value is needed.
 */
public final class StyleIds {

    public final static int theme = 2132017162;
}
