package app.today2

/**
 * Represents a time of day category.
 */
enum class TimeOfDay {
    /**
     * Categories have no time bounds attached here.
     */
    Morning,

    Afternoon,

    Evening,
}
