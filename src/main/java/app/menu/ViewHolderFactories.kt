package app.menu

import menu.MenuStyles

/**
 * The menu rows of the features that draw their entry as the standard row (icon and title).
 */
object ViewHolderFactories {
    val DEFAULT: ViewHolderFactory = MenuStyles.standard
    val MAP: ViewHolderFactory = DEFAULT
    val FILTER: ViewHolderFactory = DEFAULT
    val telroLin: ViewHolderFactory = DEFAULT
    val factory: ViewHolderFactory = DEFAULT
    val RECOMMENDATIONS: ViewHolderFactory = DEFAULT
}
