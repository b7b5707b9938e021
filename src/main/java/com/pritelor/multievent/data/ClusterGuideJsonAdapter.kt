/*
 * Reads and writes ClusterGuide as a JSON object with five required keys, using the annotation on
 * ClusterGuide to let Moshi find this adapter by name. fromJson reads values into nullable locals
 * as names arrive. Only after endObject does it check that all five were seen, so a missing key is
 * reported as missingProperty and an explicit null is reported as unexpectedNull. The event lists
 * are parsed through whatever adapter Moshi returns for ClusterEvent, so each event follows that
 * adapter's rules. toJson writes the five keys in declaration order.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ClusterGuideJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClusterGuide>() {
    /**
     * selectName returns the position in this list, and fromJson's when branches depend on that
     * order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("featured", "events", "private", "meta", "app")

    /**
     * One adapter serves all three lists because they share the type List<ClusterEvent>; it is
     * built here when the adapter is created.
     */
    private val clusterEventListAdapter: JsonAdapter<List<ClusterEvent>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ClusterEvent::class.java),
        emptySet(), "featured")

    /**
     * Also used for app, which has the same Map<String, Any> type.
     */
    private val metaAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(), "meta")

    /**
     * If a key appears twice, the later value replaces the earlier one; the object must be fully
     * consumed before the required-key checks run.
     */
    override fun fromJson(reader: JsonReader): ClusterGuide {
        reader.beginObject()
        var featured: List<ClusterEvent>? = null
        var events: List<ClusterEvent>? = null
        var private_: List<ClusterEvent>? = null
        var meta: Map<String, Any>? = null
        var app: Map<String, Any>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its value, however deeply nested.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> featured = clusterEventListAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "featured",
                            "featured",
                            reader
                        )
                1 -> events = clusterEventListAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "events",
                            "events",
                            reader
                        )
                // Errors name the property private_ but the JSON key private, because private is a
                // Kotlin keyword.
                2 -> private_ = clusterEventListAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "private_",
                            "private",
                            reader
                        )
                3 -> meta = metaAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "meta",
                            "meta",
                            reader
                        )
                4 -> app = metaAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "app",
                            "app",
                            reader
                        )
            }
        }
        reader.endObject()
        // The presence checks run here, after the whole object is read, so the first absent key in
        // declaration order is the one reported.
        return ClusterGuide(
            featured = featured ?: throw Util.missingProperty(
                "featured",
                "featured",
                reader
            ),
            events = events ?: throw Util.missingProperty(
                "events",
                "events",
                reader
            ),
            `private` = private_ ?: throw Util.missingProperty(
                "private_",
                "private",
                reader
            ),
            meta = meta ?: throw Util.missingProperty("meta", "meta", reader),
            app = app ?: throw Util.missingProperty("app", "app", reader)
        )
    }

    /**
     * A null guide throws instead of writing JSON null, so nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ClusterGuide?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("featured")
        clusterEventListAdapter.toJson(writer, value_.featured)
        writer.name("events")
        clusterEventListAdapter.toJson(writer, value_.events)
        writer.name("private")
        clusterEventListAdapter.toJson(writer, value_.`private`)
        writer.name("meta")
        metaAdapter.toJson(writer, value_.meta)
        writer.name("app")
        metaAdapter.toJson(writer, value_.app)
        writer.endObject()
    }

    /**
     * 34 matches "GeneratedJsonAdapter(" (21) plus "ClusterGuide" (12) plus ")" (1).
     */
    override fun toString(): String {
        return (34).let { capacity ->
            StringBuilder(capacity).run {
                append("GeneratedJsonAdapter(").append("ClusterGuide").append(')')
                toString()
            }
        }
    }
}
