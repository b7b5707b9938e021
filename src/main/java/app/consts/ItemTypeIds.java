/*
 * Defines three display mode numbers and a three-entry array of fixed resource ids.
 */
package app.consts;

public final class ItemTypeIds {
    /**
     * The mode values 0, 1 and 2 are exactly the valid indexes into the three-entry modeValues
     * array.
     */
    public static final int modeTile = 0;
    public static final int modeTileOverlay = 1;
    public static final int modeList = 2;

    public static final int[] modeValues = {
            2130968963,
            2130968964,
            2130968965
    };
}
