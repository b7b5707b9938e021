package app.providers;

/** Resolves a url to the one to load, or null to load it as it is. */
public interface Resolver {
    String resolve(String url);
}
