package app.res2;

import com.selbero.azimov.R;

/**
 * Colours of the app, by the names the code gives them: each field hands on R's id.
 */
public final class Colors {
    public static final int mapIconTint = R.color.map_icon_tint;
    public static final int menuIconTint = R.color.menu_icon_tint;
    public static final int optionButtonText = R.color.option_button_text;
    public static final int placeholder_background = R.color.placeholder_background;
    public static final int shortcutIconBackground = R.color.shortcut_icon_background;
    public static final int shortcutIconTint = R.color.shortcut_icon_tint;
    public static final int skipButtonBackground = R.color.skip_button_background;
    public static final int skipButtonText = R.color.skip_button_text;
}
