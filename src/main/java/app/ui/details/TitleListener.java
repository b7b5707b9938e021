package app.ui.details;

/**
 * Receives a title string and, separately, an integer index.
 */
public interface TitleListener {
    void onTitle(String title);

    void onIndex(int index);
}
