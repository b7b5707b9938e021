/*
 * Reads and writes the data object of the request, whose two keys both hold lists of Items. Both
 * lists go through one shared list adapter, which Moshi builds from the Item element type and
 * which hands each element to the Item adapter. Both keys are required, though an empty list is
 * accepted.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reflectionless adapter for [ProxyRegistrationDropSwapRequest.Data].
 */
class ProxyRegistrationDropSwapRequest_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("add", "remove")

    /**
     * One adapter serves both add and remove because both are List of Item. The list type is built
     * at run time because generic types are erased on the JVM.
     */
    private val itemListAdapter: JsonAdapter<List<ProxyRegistrationDropSwapRequest.Item>> = moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistrationDropSwapRequest.Item::class.java), emptySet(), "add")

    override fun toString(): String {
        val sb = StringBuilder(59)
        sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Data").append(')')
        
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Data {
        var add: List<ProxyRegistrationDropSwapRequest.Item>? = null
        var remove: List<ProxyRegistrationDropSwapRequest.Item>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either list throws at once, whereas a missing key throws only
                // after the object is closed. In either case no partial Data is returned.
                0 -> add = itemListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("add", "add", reader)
                1 -> remove = itemListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remove", "remove",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyRegistrationDropSwapRequest.Data(
            add = add ?: throw Util.missingProperty("add", "add", reader),
            remove = remove ?: throw Util.missingProperty("remove", "remove", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest.Data?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("add")
        itemListAdapter.toJson(writer, value.add)
        writer.name("remove")
        itemListAdapter.toJson(writer, value.remove)
        writer.endObject()
    }
}
