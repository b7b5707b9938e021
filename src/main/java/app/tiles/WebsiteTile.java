package app.tiles;

/**
 * A profile tile that opens a web page.
 */
public class WebsiteTile extends LinkTile {
    public WebsiteTile(String title, String url) {
        super(title, url);
    }
}
