/*
 * Describes a recommendation screen view for analytics, deriving its name, path and title from the
 * wrapped navigation object.
 */
package recommendation.tracking

import app.analytics2.ScreenView
import app.events.Nav

class RecommendationNavItem(
    private val nav: Nav
) : ScreenView {
    override val properties: Map<String, Any>
        get() {
            return mutableMapOf()
        }

    override val name: String
        get() = buildName()

    private fun buildName(): String = buildString {
        val subType = nav.getParam("sub_type")

        // For example, sub_type et_foo_bar keeps foo_bar, which becomes foo bar, giving foo bar
        // recommendations.
        if (subType.isNotEmpty() && subType.startsWith("et_")) {
            append(subType.substring(subType.indexOf("_") + 1).replace("_", " "))
        } else {
            val value = nav.getParam("obj_types")
            // Codes a, e and et map to labels ending in a space, and any other value is used as it
            // is before the suffix.
            val param = when (value) {
                "a" -> "attendee "
                "e" -> "session "
                "et" -> "entity "
                else -> nav.getParam("obj_types")
            }
            append(param)
        }
        append(" recommendations")
    }

    override val path: String
        get() = nav.urlString(false)

    override val title: String?
        get() = nav.title

    companion object Defaults {
    }
}
