package themes

import themekeys.ThemeValueKey

/** The theme values of one feature, by key. */
typealias ThemeValueMap = Map<ThemeValueKey, String>
