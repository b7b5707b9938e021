package app.tiles;

/**
 * A profile tile that opens the inbox.
 */
public class InboxTile extends LinkTile {
    public InboxTile(String title) {
        super(title, "/inbox");
    }
}
