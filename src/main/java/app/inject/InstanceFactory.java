package app.inject;

/**
 * A <code>ScopedProvider</code> that always returns the same instance.
 */
public final class InstanceFactory<T> implements ScopedProvider<T> {
  static {
    // This only constructs an instance with a null value and discards it; of() itself never allows
    // null.
    new InstanceFactory<>(null);
  }

  private final T instance;

  private InstanceFactory(T instance) {
    this.instance = instance;
  }

  /**
   * <code>ScopedProvider</code> of a single instance of {@code instance}.
   *
   * @param instance the instance of type T the returned ScopedProvider will always provide
   * @param <T>      type of the instance provided
   */
  public static <T> ScopedProvider<T> of(T instance) {
    // A null instance fails here, so get() never returns null.
    return new InstanceFactory<>(Preconditions.requireNonNullWithMessage(instance, "instance cannot be null"));
  }

  @Override
  public T get() {
    return instance;
  }
}
