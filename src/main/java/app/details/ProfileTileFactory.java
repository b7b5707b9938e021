/*
 * Builds the tiles for the profile screen from a JSON array in app config and falls back to a
 * fixed default set. getProfileTiles hands each entry to parseTile. parseTile works out a tile
 * type from the type field or from the link, creates the tile and applies per-entry styling.
 * Unavailable or unusable entries are skipped. Theme values give the default height and column
 * span, which each entry can override, and createLinkTile is the overridable hook for link-based
 * tiles.
 */
package app.details;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import app.ui.details.RowStyle;

import app.util.AppLog;
import app.util.ViewUtil;

import app.config.AppConfig;

import app.res2.StringRes;

import app.barcode.BarcodeType;

import app.tiles.InboxTile;
import app.tiles.LinkTile;
import app.tiles.NotesTile;
import app.tiles.RolesTile;
import app.tiles.SettingsTile;
import app.tiles.WebsiteTile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTileFactory implements ProfileTileProvider {

    /**
     * Matched case-insensitively against an entry's type field; entries without a valid type get
     * one inferred from their URL.
     */
    public static enum ProfileTileType {
        NOTES,
        INBOX,
        SETTINGS,
        WEBSITE,
        BARCODE_VIEWER,
        QR_VIEWER,
        BARCODE_CODE_39,
        ROLES;
    }

    @Override
    public List<RowStyle> getProfileTiles() {
        final String json = AppConfig.getMyProfileTile();
        List<RowStyle> tiles = null;
        // An empty config string gives the defaults, but "[]" gives an empty list, as does an
        // array whose tiles are all unavailable. Only a JSON error, such as a non-object element,
        // discards the tiles already collected and falls back to the defaults.
        if (!TextUtils.isEmpty(json)) {
            tiles = new ArrayList<>();
            try {
                final JSONArray Array = new JSONArray(json);
                for (int i = 0; i < Array.length(); i++) {
                    final RowStyle tile = parseTile(Array.getJSONObject(i));
                    if (tile != null && tile.isAvailable(Controller.getAppContext())) {
                        tiles.add(tile);
                    }
                }
            } catch (JSONException e) {
                tiles = null;
                AppLog.debugWithError("ProfileTileFactory", "getMyProfileTiles", e);
            }
        }
        return tiles == null ? createDefaultTiles() : tiles;
    }

    protected LinkTile createLinkTile(String title, String link) {
        return new LinkTile(title, link);
    }

    protected List<RowStyle> createDefaultTiles() {
        // Column span 1 and height 130 apply when the theme sets none.
        final int defaultColSpan = ThemeResources.getIntValue("my_profile_tile_default_tile_col_span", 1);
        final int defaultHeight = ThemeResources.getIntValue("my_profile_tile_default_tile_height", 130);

        final Context ctx = Controller.getInstance();

        final List<RowStyle> tiles = new ArrayList<>();
        tiles.add(new NotesTile(ctx.getString(StringRes.myProfileNotesTitle)));
        tiles.add(new InboxTile(ctx.getString(StringRes.myProfileInboxTitle)));
        final boolean showsSetting = AppConfig.isMyProfileSettingsShown();
        final boolean showSettingInTopBar = AppConfig.isMyProfileSettingsInTopBarShown();
        // Settings appears as a tile only when it is enabled and not already shown in the top bar.
        if (showsSetting && !showSettingInTopBar) {
            tiles.add(new SettingsTile(ctx.getString(StringRes.myProfileSettingsTitle)));
        }

        final List<RowStyle> ret = new ArrayList<>();
        for (RowStyle tile : tiles) {
            if (tile.isAvailable(ctx)) {
                ret.add(tile);
            }
            tile.setHeight(defaultHeight);
            tile.setColumnSpan(defaultColSpan);
        }
        return ret;
    }

    protected RowStyle parseTile(JSONObject obj) throws JSONException {
        final int defaultColSpan = ThemeResources.getIntValue("my_profile_tile_default_tile_col_span", 1);
        final int defaultHeight = ThemeResources.getIntValue("my_profile_tile_default_tile_height", 130);

        final String title = obj.optString("title");
        ProfileTileType type = null;
        final String link = obj.optString("link_url");
        RowStyle tile = null;
        final String typeStr = obj.optString("type");
        try {
            // optString returns "" for a missing key, which valueOf rejects like any unknown name,
            // so both leave type null; "inbox" becomes INBOX through the root-locale uppercase.
            type = typeStr != null ? ProfileTileType.valueOf(typeStr.toUpperCase(Locale.ROOT)) : null;
        } catch (IllegalArgumentException e) {
            // not a type (default is based on url)
        }
        // link_url wins over url when both are set.
        final String url = TextUtils.isEmpty(link) ? obj.optString("url") : link;

        // No profile tile type specified; lets try figure it out from a link
        if (type == null && url != null) {
            // Matches are exact except for the barcode viewer, which matches by prefix so its
            // query parameters are kept: "/barcode_viewer?barcode_format=X" becomes BARCODE_VIEWER
            // and its URL passes through unchanged. Anything else, including an empty URL, is
            // treated as a website.
            if (url.equals("/inbox")) {
                type = ProfileTileType.INBOX;
            } else if (url.equals("/notes")) {
                type = ProfileTileType.NOTES;
            } else if (url.equals("/qr_viewer")) {
                type = ProfileTileType.QR_VIEWER;
            } else if (url.startsWith("/barcode_viewer")) {
                type = ProfileTileType.BARCODE_VIEWER;
            } else if (url.equals("/settings")) {
                type = ProfileTileType.SETTINGS;
            } else {
                type = ProfileTileType.WEBSITE;
            }
        }

        if (type != null) {
            switch (type) {
                case NOTES: {
                    tile = new NotesTile(title);
                    tile.setBackground("my_profile_notes_bg");
                    break;
                }
                case INBOX: {
                    tile = new InboxTile(title);
                    tile.setBackground("my_profile_inbox_bg");
                    break;
                }
                case SETTINGS: {
                    tile = new SettingsTile(title);
                    tile.setBackground("my_profile_settings_bg");
                    break;
                }
                // QR and Code 39 ignore the entry URL and build a fixed barcode viewer link with
                // their own size, 512x512 for QR and 512x256 for Code 39.
                case QR_VIEWER: {
                    tile = createLinkTile(title, "/barcode_viewer?barcode_format=" + BarcodeType.QR_CODE + "&width=512&height=512");
                    break;
                }
                case BARCODE_CODE_39: {
                    tile = createLinkTile(title, "/barcode_viewer?barcode_format=" + BarcodeType.CODE_39 + "&width=512&height=256");
                    break;
                }
                case BARCODE_VIEWER: {
                    tile = createLinkTile(title, url);
                    break;
                }
                case WEBSITE: {
                    // Returns null so that getProfileTiles skips the entry: {"type":"foo"} with no
                    // URL becomes WEBSITE and is dropped here.
                    if (TextUtils.isEmpty(url)) {
                        return null;
                    }
                    tile = new WebsiteTile(title, url);
                    tile.setBackground("my_profile_website_bg");
                    break;
                }
                case ROLES: {
                    tile = new RolesTile(title);
                    tile.setBackground("my_profile_roles_tile_bg_image");
                    break;
                }
            }
        } else {
            AppLog.error("ProfileTileFactory", "Invalid profile tile type: " + typeStr);
            return null;
        }

        // A color that parseHexColor cannot read comes back null and leaves the title color
        // unchanged.
        final String titleColor = obj.optString("titleColor");
        if (!TextUtils.isEmpty(titleColor)) {
            final Integer color = ViewUtil.parseHexColor(titleColor);
            if (color != null) {
                tile.setTitleColor(color);
            }
        }

        final String thumb = obj.optString("thumb-android");
        if (!TextUtils.isEmpty(thumb)) {
            tile.setThumbnail(thumb);
        }

        // Overrides any background set by the type switch above.
        final String bg = obj.optString("bg-android");
        if (!TextUtils.isEmpty(bg)) {
            tile.setBackground(bg);
        }

        boolean needsLogin;
        try {
            // Accepts a JSON boolean; otherwise an integer 1 means true, and any other value or a
            // missing key means false.
            needsLogin = obj.getBoolean("needs_login");
        } catch (JSONException e) {
            // Fall back to a 0/1 integer value
            needsLogin = (obj.optInt("needs_login", 0) == 1);
        }
        tile.setNeedsLogin(needsLogin);

        // Per-entry height and column span override the theme defaults.
        tile.setHeight(obj.optInt("height", defaultHeight));
        tile.setColumnSpan(obj.optInt("column_span", defaultColSpan));

        return tile;
    }

}
