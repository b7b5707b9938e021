package recommendations;

import com.selbero.azimov.R;

/**
 * The layouts of the recommendation tiles.
 */
public final class RecommendationLayouts {
    public static final int matchTileLayout = R.layout.match_tile;
    public static final int inflatedTileLayout = R.layout.match_tile_inflated;
}
