package app.image;

import android.content.Context;

import c3.v_2;

import java.security.MessageDigest;

import z2.g_2;

/**
 * A transformation that returns the given resource unchanged.
 */
public final class IdentityTransformation<T> implements g_2<T> {
    /**
     * One stateless instance serves every type argument, which makes the unchecked cast in get
     * harmless.
     */
    private static final g_2<?> INSTANCE = new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> get() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    private IdentityTransformation() {
    }

    /**
     * Writes nothing, so it leaves no mark in a digest built from several transformations.
     */
    @Override
    public void a(MessageDigest messageDigest) {
        // does nothing
    }

    @Override
    public v_2<T> b(Context context, v_2<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
