package app.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.ThemeResources;

import app.events.Nav;
import app.sync.AttendeeApi;
import app.ui.details.RowStyle;
import app.util.ReplaceInfoUtil;

/**
 * A profile tile that opens a link when tapped. Its background and thumbnail are theme drawable
 * names; a tile that needs login shows only to a signed-in user.
 */
public class LinkTile implements RowStyle {
    private final String title;
    private final String link;
    private int titleColor;
    private int height;
    private int columnSpan = 1;
    private String background;
    private String thumbnail;
    private boolean needsLogin;

    public LinkTile(String title, String link) {
        this.title = title;
        this.link = link;
    }

    @Override
    public boolean isAvailable(Context context) {
        return !needsLogin || AttendeeApi.getInstance().hasSyncToken();
    }

    @Override
    public String getSubtitle(Context context) {
        return title;
    }

    @Override
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The title colour.
     */
    @Override
    public int getTitleColor() {
        return titleColor;
    }

    @Override
    public void setTitleColor(int color) {
        titleColor = color;
    }

    /**
     * The thumbnail shown as the tile's icon.
     */
    @Override
    public Drawable getIcon() {
        return thumbnail == null ? null : ThemeResources.getDrawable(thumbnail, true);
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The tile's height in dp.
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The tile's background.
     */
    @Override
    public Drawable getBackground() {
        return background == null ? null : ThemeResources.getDrawable(background, true);
    }

    /**
     * The icon resource shown when there is no thumbnail: none.
     */
    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public View.OnClickListener getClickListener(FragmentActivity activity) {
        return view -> ReplaceInfoUtil.post(new Nav(Uri.parse(link))); // a link with its query, as ProfileTileFactory builds it
    }

    @Override
    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * The number of grid columns the tile spans.
     */
    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    @Override
    public void setNeedsLogin(boolean needsLogin) {
        this.needsLogin = needsLogin;
    }

    /**
     * Whether the tile shows as an image tile.
     */
    @Override
    public boolean isImageTile() {
        return false;
    }
}
