/*
 * Supplies the list of tiles shown on the profile screen.
 */
package app.details;

import app.ui.details.RowStyle;

import java.util.List;

public interface ProfileTileProvider {
    List<RowStyle> getProfileTiles();
}
