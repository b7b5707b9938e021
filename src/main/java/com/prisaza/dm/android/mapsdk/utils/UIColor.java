/*
 * An immutable colour whose red, green, blue and alpha are kept exactly as passed, meant to be in
 * 0 to 1. The constructor is private, so every instance comes from valueOf.
 */
package com.prisaza.dm.android.mapsdk.utils;

/**
 * A colour as the renderer takes it: red, green, blue and alpha from 0 to 1.
 */
public final class UIColor {
    private final float red, green, blue, alpha;

    private UIColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public static UIColor valueOf(float red, float green, float blue) {
        // Without an alpha the colour is opaque: valueOf(1, 0, 0) is solid red with alpha 1.
        return new UIColor(red, green, blue, 1.0f);
    }

    public static UIColor valueOf(float red, float green, float blue, float alpha) {
        return new UIColor(red, green, blue, alpha);
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }

    public float alpha() {
        return alpha;
    }
}
