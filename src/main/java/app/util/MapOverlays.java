package app.util;

import android.content.Context;

import java.io.File;

import mapview.MapController;

/**
 * Where the downloaded map overlays are unzipped, and showing one of them on a map.
 */
public class MapOverlays {

    /** The folder of the unzipped overlays, ending with a separator. */
    public static String getOverlaysFolder(Context context) {
        return new File(context.getFilesDir(), "overlays").getPath() + File.separator;
    }

    /** Shows the tiles of an unzipped overlay folder on the map; a null folder shows nothing. */
    public static void createFileTileOverlay(MapController controller, String folder) {
        if (folder != null) {
            controller.addTileOverlay(folder);
        }
    }
}
