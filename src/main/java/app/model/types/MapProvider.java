package app.model.types;

/**
 * Type of map provider.
 */
public enum MapProvider {
    GoogleMap,
    CustomMap
}
