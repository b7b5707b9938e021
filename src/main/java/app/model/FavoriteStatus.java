package app.model;

/** The favourite state of an item: not known yet, off, on, being synced, not offered, or not allowed for the item. */
public enum FavoriteStatus {
    UNSET,
    UNFAVORITED,
    FAVORITED,
    PENDING,
    HIDDEN,
    UNFAVORITABLE;

    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
