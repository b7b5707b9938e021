package app.components;

/**
 * The type that app.core.Contract groups types under; it has no members of its own.
 */
public interface Component {
}
