package app.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawer.DrawerItem;
import app.drawer.DrawerMenuItem;
import com.selbero.azimov.R;
import navmenu.NavMenuTheme;

/**
 * The standard drawer row: the item's icon and title, opening the item's screen when tapped. A
 * row whose layout has a badge view shows a count there.
 */
public class MenuItemViewHolder extends MenuItemViewHolderBase {

    private final ImageView icon;
    private final TextView title;
    private final TextView badge;

    public MenuItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        badge = itemView.findViewById(R.id.badge);
    }

    @Override
    public ImageView getIconView() {
        return icon;
    }

    @Override
    public TextView getTitleView() {
        return title;
    }

    @Override
    public void bind(DrawerItem menuItem, NavMenuTheme theme) {
        if (menuItem instanceof DrawerMenuItem) {
            DrawerMenuItem item = (DrawerMenuItem) menuItem;
            MenuItemBindings.bindMenuItem(this, item);
            MenuItemBindings.bindTitle(this, item.getTitle(), theme);
            MenuItemBindings.bindIcon(this, item.getIcon(), theme.getHideImage());
        }
    }

    /** Shows the count on the badge; none is shown for 0. */
    public void emitCount(int count) {
        if (badge != null) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Drops what bind started; called when the row is recycled. */
    public void unbind() {
    }

    @Override
    public void release() {
        unbind();
    }

    public String getLogTag() {
        return "MenuItemViewHolder";
    }
}
