/*
 * Event columns queried by getSessions, whose cursor reads rely on this order: serial, name,
 * start.
 */
package reminder.data

internal object EventColumns {
    val columns: Array<String> = arrayOf("event.serial", "event.name", "event.time_start")
}
