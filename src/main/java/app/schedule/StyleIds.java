package app.schedule;

import com.selbero.azimov.R;

/**
 * Style resources of the filter widgets: the Material theme their chips need.
 */
public final class StyleIds {
    public static final int DEFAULT_MATERIAL_THEME = R.style.FilterMaterialTheme;
    public static final int filterCheckList = R.style.FilterMaterialTheme;
}
