package com.prisaza.dm.android.mapsdk;

/**
 * The settings file of a map's data (MapResourcesConfig.getMapConfig names it), read by TelroLin;
 * no caller reads a value of it yet.
 */
public class MapConfig {
}
