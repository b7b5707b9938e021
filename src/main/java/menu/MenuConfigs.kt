package menu

/** The options menus that a screen's route can ask for. */
object MenuConfigs {

    /** A screen's options menu; [DEFAULT] is the plain one. */
    class MenuConfig

    val DEFAULT = MenuConfig()
}
