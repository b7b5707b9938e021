package weltera

/**
 * How the web surveys screen opens a survey: in the app's web screen, or, with [openExternally],
 * in the device's browser.
 */
open class WelteRaConfig(open val openExternally: Boolean = false)
