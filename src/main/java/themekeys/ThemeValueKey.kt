package themekeys

/**
 * The key of one theme value: its four parts, which joined by '_' give the resource name that the
 * value stands in for (color_primary_today_text).
 */
data class ThemeValueKey(val prefix: String, val middle: String, val suffix: String, val last: String) {
    val name: String get() = "${prefix}_${middle}_${suffix}_$last"
}
