package app.image;

import c3.v_2;

import v3.j_2;

/**
 * A resource that simply wraps and directly provides a value, and does not need
 * to be recycled.
 */
public class SimpleResource<T> implements v_2<T> {
    protected final T value;

    public SimpleResource(T value) {
        // The value is passed through a check before storing, so the resource always wraps that
        // checked value.
        this.value = j_2.d(value);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<T> d() {
        // Reports the runtime class of the value, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final T get() {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int a() {
        // Reports a fixed size of 1, so this wrapper does not reflect the real memory of its
        // value.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void c() {
        // no need to recycle a simple wrapper resource.
    }
}
