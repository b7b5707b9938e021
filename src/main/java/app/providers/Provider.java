package app.providers;

/** Supplies a new or shared instance each time it is asked. */
public interface Provider<T> {
    T get();
}
