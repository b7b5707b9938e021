package app.map.model

/**
 * A level of the venue map that the user selected.
 */
data class MapLevelViewModel(val level: Int)
