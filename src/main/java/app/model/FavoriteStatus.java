package app.model;

/** The favourite state of an item: not known yet, off, on, being synced, or not offered. */
public enum FavoriteStatus {
    UNSET,
    UNFAVORITED,
    FAVORITED,
    PENDING,
    HIDDEN
}
