/*
 * Holds the relative paths of the map resources, which can be read from JSON whose keys are the
 * constants below. The constructor sets every default. Gson fills an instance through
 * readJsonStream and overwrites only the keys present in the JSON, so each getter returns either
 * the JSON value or the default.
 */
package com.prisaza.dm.android.mapsdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Holds the paths of the map resources, readable from a JSON config
 */
public class MapResourcesConfig {

    public static final String MAP_RESOURCES_CONFIG = "map_resources.json";

    private static final String MAP_CONFIG = "mapconfig";
    private static final String ATLAS = "atlas";
    private static final String MAPSTYLE = "mapcss";
    private static final String MAPRULE = "mapRule";
    private static final String FONT = "font";
    private static final String ICONS = "icons";
    private static final String TILES = "tilesfolder";
    private static final String DATABASE = "database";

    @SerializedName(MAP_CONFIG)
    private String mapconfig = "map-config.json";

    @SerializedName(ATLAS)
    private String atlas = "mapdata/textures/textures.bin";

    @SerializedName(MAPSTYLE)
    private String mapStyle = "hdm_osm.mapcss";

    @SerializedName(FONT)
    private String font = "Arial.ttf";

    @SerializedName(ICONS)
    private String icons = "mapdata/textures/icons.bin";

    @SerializedName(TILES)
    private String tiles = "mapdata/tiles";

    @SerializedName(DATABASE)
    private String database = "mapdata/query_db.sqlite3";

    @SerializedName(MAPRULE)
    private String mapRule;

    /**
     * Runs after the field initializers, so its values take effect. For example, font ends up
     * "DejaVuSans.ttf" rather than "Arial.ttf", and mapRule becomes "" instead of null.
     */
    public MapResourcesConfig() {
        mapconfig = "map-config.json";
        atlas = "mapdata/textures/textures.bin";
        mapStyle = "hdm_osm.mapcss";
        mapRule = "";
        font = "DejaVuSans.ttf";
        icons = "mapdata/textures/icons.bin";
        tiles = "mapdata/tiles";
        database = "mapdata/query_db.sqlite3";
    }

    /**
     * Static helper-method to read this config from Json format, for use with assets
     * @param in inputStream
     * @return resources config object
     * @throws UnsupportedEncodingException if UTF-8 is not supported
     */
    public static MapResourcesConfig readJsonStream(InputStream in) throws UnsupportedEncodingException {
        // The stream is decoded as UTF-8, and the UnsupportedEncodingException comes from this
        // reader construction.
        final JsonReader reader = new JsonReader(new InputStreamReader(in,"UTF-8"));
        // Gson builds the instance through the no-argument constructor and then overwrites only
        // the fields named in the JSON.
        return new Gson().fromJson(reader,MapResourcesConfig.class);
    }

    public String getAtlas() { return atlas; }

    public String getDatabase() { return database; }

    public String getFont() { return font; }

    public String getIcons() { return icons; }

    public String getMapConfig() { return mapconfig; }

    public String getMapRule() { return mapRule; }

    public String getMapStyle() { return mapStyle; }

    /**
     * Returns the same field as getMapConfig.
     */
    public String getMapconfig() { return mapconfig; }

    public String getTiles() { return tiles; }

}
