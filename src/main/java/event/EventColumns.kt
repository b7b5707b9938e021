/*
 * Fixed, ordered list of event and venue columns to select.
 */
package event

object EventColumns {
    val columns = arrayOf(
        "event.serial",
        "event.name",
        "event.time_start",
        "event.time_stop",
        "venue.name",
        "event.picture_url",
        "event.subtitle"
    )
}
