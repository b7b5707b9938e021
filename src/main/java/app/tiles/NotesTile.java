package app.tiles;

/**
 * A profile tile that opens the notes.
 */
public class NotesTile extends LinkTile {
    public NotesTile(String title) {
        super(title, "/notes");
    }
}
