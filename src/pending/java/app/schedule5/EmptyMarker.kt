package app.schedule5

import schedule2.ItemType

/**
 * A memberless singleton ItemType, so every use refers to one instance.
 */
object EmptyMarker : ItemType
