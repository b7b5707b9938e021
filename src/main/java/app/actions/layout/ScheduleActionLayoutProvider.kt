/*
 * Builds an action layout from the JSON string in the schedule configuration's actionBarLayout by
 * matching listed names against the known action types. getLayoutConfig parses the JSON and falls
 * back to a fixed layout when it is malformed. parseActionTypes then turns each named array into a
 * capped set. Entries that aren't strings or match no known type are dropped before the cap is
 * applied.
 */
package app.actions.layout

import action3.ActionType
import app.schedule3.ScheduleConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ScheduleActionLayoutProvider(
        private val scheduleConfig: ScheduleConfig,
        private val allActionTypeProvider: () -> Set<ActionType>
) : ActionLayoutProvider {

    override fun getLayoutConfig(): ActionLayoutConfig {
        // The lookup is rebuilt on every call from the provider's current result; if two types
        // share a name, associateBy keeps the later one.
        val actionsByName = allActionTypeProvider().associateBy { it.name }

        val json = try {
            JSONObject(scheduleConfig.actionBarLayout)
        } catch (e: JSONException) {
            // The fallback's "interests" entry is kept only if some known type has exactly that
            // name.
            JSONObject(mapOf("primary" to emptyList<String>(), "secondary" to listOf("interests")))
        }
        // Duplicates count toward the cap, since take runs before toSet, and toSet keeps
        // first-seen order. For example, secondary ["a","a","b","c"] with limit 3 gives {a, b},
        // not {a, b, c}.
        return ActionLayoutConfig(
                primaryActions = parseActionTypes(json, "primary", 1, actionsByName),
                secondaryActions = parseActionTypes(json, "secondary", 3, actionsByName)
        )
    }

    private fun parseActionTypes(
            json: JSONObject,
            key: String,
            limit: Int,
            actionsByName: Map<String, ActionType>
    ): Set<ActionType> {
        val jsonArray: JSONArray = try {
            json.getJSONArray(key)
        } catch (e: JSONException) {
            // A missing or non-array key empties only this group rather than failing the whole
            // config.
            return emptySet()
        }
        return (0 until jsonArray.length())
                .mapNotNull { index ->
                    val actionTypeName = try {
                        jsonArray.getString(index)
                    } catch (e: JSONException) { null }
                    actionTypeName?.let(actionsByName::get)
                }
                .take(limit)
                .toSet()
    }
}
