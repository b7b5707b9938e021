package inject;

/** Hands out the database source that UserManager reads; created on each call. */
public interface DatabaseProvider<T> {
    T get();
}
