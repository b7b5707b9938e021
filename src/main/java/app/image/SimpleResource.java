package app.image;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A resource that simply wraps and directly provides a value, and does not need
 * to be recycled.
 */
public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(T value) {
        // The value is passed through a check before storing, so the resource always wraps that
        // checked value.
        this.value = Preconditions.checkNotNull(value);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<T> getResourceClass() {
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
    public final int getSize() {
        // Reports a fixed size of 1, so this wrapper does not reflect the real memory of its
        // value.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void recycle() {
        // no need to recycle a simple wrapper resource.
    }
}
