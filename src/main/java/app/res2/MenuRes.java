package app.res2;

import com.selbero.azimov.R;

/**
 * Menus of the app, by the names the code gives them: each field hands on R's id.
 */
public final class MenuRes {
    public static final int gameActionMenu = R.menu.game_action_menu;
    public static final int menu = R.menu.menu;
    public static final int menu_create_account = R.menu.menu_create_account;
    public static final int my_profile = R.menu.my_profile;
    public static final int search_menu = R.menu.search_menu;
    public static final int socialMessageMenu = R.menu.social_message_menu;
}
