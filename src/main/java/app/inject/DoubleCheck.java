package app.inject;

/**
 * A {@link javax.inject.Provider} implementation that memoizes the result of its delegate using
 * double-checked locking.
 *
 * @param <T> type of the instance provided
 */
public final class DoubleCheck<T> implements javax.inject.Provider<T> {
  /**
   * A private sentinel object, so that a provided null can still be told apart from "not yet
   * computed".
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile javax.inject.Provider<T> delegate;

  /**
   * This field is volatile so that an instance published under the lock is seen by the unlocked
   * first read in get().
   */
  private volatile Object cachedInstance = UNINITIALIZED;

  private DoubleCheck(javax.inject.Provider<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * Wraps the provider.
   *
   * @param delegate of type {@code P}
   * @param <P>      type of the instance provided
   * @return the given provider if already a DoubleCheck instance, else returns a new DoubleCheck
   * instance wrapping the given provider
   */
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P delegate) {
    Preconditions.requireNonNull(delegate);
    // An existing DoubleCheck is not wrapped again, which would only add a second lock.
    return (delegate instanceof DoubleCheck) ? delegate : new DoubleCheck<>(delegate);
  }

  public static Object resolve(Object currentInstance, Object newInstance) {
    // Inside get(), the cache is still the sentinel unless delegate.get() re-entered this provider
    // and stored a value first.
    boolean isReentrant = currentInstance != UNINITIALIZED;
    // A recursive call that produced the same instance is accepted; a different one throws,
    // because two instances would be in use.
    if (isReentrant && currentInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    // Reading the volatile field once into a local avoids a second volatile read on the fast path.
    Object localInstance = cachedInstance;
    if (localInstance == UNINITIALIZED) {
      synchronized (this) {
        localInstance = cachedInstance;
        // Check again: instance field could have been initialized while blocked on monitor
        if (localInstance == UNINITIALIZED) {
          localInstance = delegate.get();
          cachedInstance = resolve(cachedInstance, localInstance);

          // The delegate is not used again once the instance is cached.
          delegate = null;
        }
      }
    }
    return (T) localInstance;
  }
}
