package app.ui.details;

/**
 * Translates one integer index into another integer index.
 */
public interface IndexMapper {
    int mapIndex(int index);
}
