package app.tiles;

/**
 * A profile tile that opens the user's roles.
 */
public class RolesTile extends LinkTile {
    public RolesTile(String title) {
        super(title, "/roles");
    }
}
