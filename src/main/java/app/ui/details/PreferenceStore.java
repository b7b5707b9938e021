package app.ui.details;

/** A store of {@link Preferences}: the global one, an event's or a user's. */
public interface PreferenceStore extends Preferences {
}
