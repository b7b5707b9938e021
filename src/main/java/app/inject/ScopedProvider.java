package app.inject;

/**
 * A provider of instances of {@code T}.
 *
 * @param <T> the type of object this provides
 */
public interface ScopedProvider<T> extends javax.inject.Provider<T> {}
