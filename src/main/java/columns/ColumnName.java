package columns;

/** Column names that the search queries filter on. */
public final class ColumnName {
    /** A venue's type, as a list's sub types name it. */
    public static final String venueTypeColumn = "venue.details_display_type";

    private ColumnName() {
    }
}
