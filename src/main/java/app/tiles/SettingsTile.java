package app.tiles;

/**
 * A profile tile that opens the settings.
 */
public class SettingsTile extends LinkTile {
    public SettingsTile(String title) {
        super(title, "/settings");
    }
}
