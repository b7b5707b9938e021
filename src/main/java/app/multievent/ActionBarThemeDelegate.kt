package app.multievent

import androidx.appcompat.app.AppCompatActivity
import app.theme2.ContrastTheme
import app.theme2.StatusBarThemer
import app.theme2.ThemeManager

/**
 * Theme manager whose action bar styling comes from the given MultiEventStyles.
 */
class ActionBarThemeDelegate(activity: AppCompatActivity, megTheme: MultiEventStyles): ThemeManager(activity, ContrastTheme(activity), StatusBarThemer(), ActionBarThemer(megTheme))
