/*
 * Reports an event detail screen to analytics, deriving the screen name from the Nav's model and
 * listing that model's identifiers as properties. The model is read once, on first use, and reused
 * afterwards. A null model gives an empty name and null property values.
 */
package app.screens

import app.analytics2.ScreenView
import app.events.Nav
import com.selbero.azimov.model.typeName

class EventDetailScreen(val nav: Nav) : ScreenView {

    /**
     * Read on first access only; later changes to nav.model are not seen.
     */
    private val event by lazy { nav.model }

    /**
     * Rebuilt on each read of name.
     */
    private fun buildTitle(): String {
        // With no model the name is the empty string, not " details".
        val dataObject = event ?: return ""
        return with(StringBuilder()) {
            dataObject.detailsDisplayType.run {
                // "et_" display types are named by the part after the first underscore
                if (startsWith("et_")) {
                    // For "et_live_session", indexOf hits the underscore in the prefix, giving
                    // "live_session", then "live session details".
                    substring(indexOf("_") + 1)
                        .replace("_", " ")
                        .run(::append)
                } else {
                    dataObject.typeName().run(::append)
                }
            }
            append(" details").toString()
        }
    }

    /**
     * Each value is null when the model is null.
     */
    override val properties: Map<String, Any?>
        get() = mapOf(
            "objectId" to event?.serialId,
            "externalId" to event?.originalSerial,
            "objectSubType" to event?.detailsDisplayType,
            "objectName" to event?.name()
        )
    override val name: String
        get() = buildTitle()
    override val title: String?
        get() = nav.title
    override val path: String
        get() = nav.urlString(false)
}
