/*
 * Reads and writes one Item: a required object_id and two optional strings, type and subtype.
 * fromJson accepts keys in any order, skips unknown keys and keeps the last value of a repeated
 * key. toJson always writes all three keys in the same order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reflectionless adapter for [ProxyRegistrationDropSwapRequest.Item].
 */
class ProxyRegistrationDropSwapRequest_ItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Item>() {
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")

    private val objectIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

    /**
     * Shared by type and subtype, which both need a nullable String, so there is no separate
     * subtype adapter.
     */
    private val typeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun toString(): String {
        // 59 is the exact length of the result: 21 for the prefix, 37 for the qualified name and 1
        // for the parenthesis.
        val sb = StringBuilder(59)
        sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Item").append(')')
        
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Item {
        var objectId: String? = null
        var type: String? = null
        var subtype: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> objectId = objectIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                        "object_id", reader)
                // Unlike object_id, a JSON null here is kept as null, and an absent key also
                // leaves the holder null, so both cases produce the same Item.
                1 -> type = typeAdapter.fromJson(reader)
                2 -> subtype = typeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyRegistrationDropSwapRequest.Item(
            objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
            type = type,
            subtype = subtype
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest.Item?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        objectIdAdapter.toJson(writer, value.objectId)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("subtype")
        typeAdapter.toJson(writer, value.subtype)
        writer.endObject()
    }
}
