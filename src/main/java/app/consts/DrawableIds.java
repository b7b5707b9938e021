package app.consts;

/**
 * Holds a single resource id constant, which must stay in step with the resource it names.
 */
public final class DrawableIds {
    public static final int drawableRes = 2131165836;
}
