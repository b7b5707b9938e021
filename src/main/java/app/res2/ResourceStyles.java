package app.res2;

import com.selbero.azimov.R;

/**
 * Styles of the app, by the names the code gives them: each field hands on R's id.
 */
public final class ResourceStyles {
    public static final int b2CDialogStyle = R.style.B2CDialogStyle;
    public static final int contrastDark = R.style.ContrastDark;
    public static final int contrastLight = R.style.ContrastLight;
    public static final int darkThemeDark = R.style.DarkThemeDark;
    public static final int darkThemeLight = R.style.DarkThemeLight;
    public static final int defaultDark = R.style.DefaultDark;
    public static final int defaultLight = R.style.DefaultLight;
    public static final int interstitialTheme = R.style.InterstitialTheme;
    public static final int radioButtonTheme = R.style.RadioButtonTheme;
    public static final int rowTheme = R.style.RowTheme;
}
