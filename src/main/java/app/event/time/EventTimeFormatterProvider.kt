/*
 * Declares a factory that creates EventTimeFormat instances on demand.
 */
package app.event.time

interface EventTimeFormatterProvider {
    fun create(): EventTimeFormat
}
