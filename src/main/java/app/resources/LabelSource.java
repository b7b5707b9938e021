package app.resources;

/**
 * Where the colour of a message's unread label comes from.
 */
public interface LabelSource {
    int getLabelResId();
}
