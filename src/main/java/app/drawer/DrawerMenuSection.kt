package app.drawer

/**
 * A drawer heading; pinned is copied as given from the navigation section.
 */
data class DrawerMenuSection(
        val id: Int,
        override val title: String,
        val pinned: Boolean
) : DrawerMenuEntry
