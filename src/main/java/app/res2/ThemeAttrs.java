package app.res2;

import com.selbero.azimov.R;

/**
 * The popup style attribute and the label colour, as R gives them.
 */
public final class ThemeAttrs {
    public static final int POPUP_STYLE = android.R.attr.popupWindowStyle;
    public static final int labelColor = R.color.label_color;
}
