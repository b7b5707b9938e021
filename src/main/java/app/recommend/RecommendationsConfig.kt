/*
 * Supplies recommendation settings by reading keyed values from ClassNameHelper, each with a
 * fallback. Every property is a getter, so values are looked up again on each access and nothing
 * is cached. A changed setting is seen by the next read.
 */
package app.recommend

import recommendations.SyncDTO
import app.res2.ClassNameHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class RecommendationsConfig : ScheduleRecommendConfig {

    /**
     * The stored value is in seconds: 300 becomes 300,000 ms, and the default of 0 gives 0 ms.
     */
    override val refreshIntervalMillis: Long get() {
        return TimeUnit.SECONDS.toMillis(
            ClassNameHelper.getLong("CONFIG_matches_on_now_show_before_start_offset", 0),
        )
    }

    override val isEnabled: Boolean get() {
        return ClassNameHelper.getBoolean("CONFIG_matches_respects_permissions", true)
    }

    override val isCached: Boolean get() {
        return ClassNameHelper.getBoolean("CONFIG_show_attendee_row_thumbnail", true)
    }

    override val tags: List<String> get() {
        val array = ClassNameHelper.getJsonArray("CONFIG_match_criteria")
        val result: MutableList<String> = mutableListOf()

        (0 until array.length()).forEach { index ->
            val raw = array.optString(index)
            result.add(raw)
        }

        // An empty list falls back to connection, category and tag; a non-empty list replaces
        // those defaults entirely rather than adding to them.
        return result.ifEmpty { listOf("connection", "category", "tag") }
    }

    override val extras: Map<String, String> get() {
        // JSONObject.put declares JSONException, hence the catch. This object is only the fallback
        // passed for CONFIG_match_mapping.
        val default = try {
            JSONObject().apply {
                put("e:::connection", "phrase")
                put("e:::tag", "phrase")
                put("e:::category", "phrase")
                put("a:::tag", "tag")
            }
        } catch (ignored: JSONException) {
            JSONObject()
        }

        val raw = ClassNameHelper.getJsonObjectOrDefault(
            "CONFIG_match_mapping",
            default
        )

        val result: Map<String, String> = raw.keys()
            .asSequence()
            .map { key: String ->
                key to raw.optString(key)
            }
            .toMap()

        return result
    }

    override val isPersonalized: Boolean get() {
        return ClassNameHelper.getBoolean("CONFIG_matches_empty_view_show_add_tags_btn", true)
    }

    override val isOffline: Boolean get() {
        return ClassNameHelper.getBoolean("CONFIG_matches_on_now_enabled", false)
    }

    override val isAutoRefresh: Boolean get() {
        return ClassNameHelper.getBoolean("CONFIG_matches_filler_random", true)
    }

    /**
     * Converted from seconds to milliseconds like refreshIntervalMillis: a stored 60 yields
     * 60,000.
     */
    override val maxResults: Long get() {
        return TimeUnit.SECONDS.toMillis(
            ClassNameHelper.getLong("CONFIG_matches_on_now_hide_with_time_remaining", 0),
        )
    }

    override val suggestedSessions: Set<SyncDTO> get() {
        val raw = ClassNameHelper.getJsonArrayOrDefault(
            "CONFIG_recommendation_sync",
            "[]",
        )

        // Entries that are not objects are skipped, as are objects with a blank source or type.
        // subtype falls back to type, so {"source":"s","type":"t"} becomes SyncDTO(s, t, t).
        val array = (0 until raw.length())
            .mapNotNull { index: Int -> raw.optJSONObject(index) }
            .mapNotNull { json: JSONObject ->
                val source = json.optString("source")
                val type = json.optString("type")

                if (source.isNotBlank() && type.isNotBlank()) {
                    val subtype = json.optString("subtype").ifEmpty { type }

                    SyncDTO(
                        source,
                        type,
                        subtype,
                    )
                } else {
                    null
                }
            }

        return array.toSet()
    }
}
