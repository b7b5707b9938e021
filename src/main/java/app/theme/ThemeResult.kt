/*
 * Outcome of a theme fetch; Success carries flattened values and ETag.
 */
package app.theme

import themekeys.ThemeValueKey

sealed class ThemeResult {

    data class Success(val themeValues:Map<ThemeValueKey, String>,
                       val versionHash: String) : ThemeResult()
}
