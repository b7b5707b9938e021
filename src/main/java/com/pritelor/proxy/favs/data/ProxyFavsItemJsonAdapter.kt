/*
 * A Moshi adapter that turns a JSON object into a ProxyFavsItem and back. fromJson reads keys in
 * any order, matches them by index in options and skips unknown ones. Once the object closes, it
 * builds the item, throwing when any of the five string fields is null or missing, while
 * error_code may be absent or null. toJson writes the six keys in a fixed order through one shared
 * String adapter and a boxed Int adapter.
 */
package com.pritelor.proxy.favs.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class ProxyFavsItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsItem>() {

    /**
     * The index order here drives the when branches in fromJson, running from object_id at 0 to
     * error_code at 5.
     */
    private val options : JsonReader.Options = JsonReader.Options.of("object_id", "timestamp", "type", "subtype", "value", "error_code")

    private val stringAdapter : JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

    /**
     * javaObjectType requests the boxed Integer type, so error_code can hold null.
     */
    private val integerAdapter : JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

    override fun fromJson(reader: JsonReader): ProxyFavsItem {
        var objectId : String? = null
        var timestamp : String? = null
        var type : String? = null
        var subtype : String? = null
        var value : String? = null
        var errorCode : Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch only reassigns its local, so a key repeated in the input overwrites its
            // earlier value.
            when (reader.selectName(options)) {
                (0) -> objectId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("objectId", "object_id", reader)
                (1) -> timestamp = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                (2) -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                (3) -> subtype = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("subtype", "subtype", reader)
                (4) -> value = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("value__", "value", reader)
                (5) -> errorCode = integerAdapter.fromJson(reader)
                (-1) -> {
                    // For an unmatched key, both its name and its value are consumed so the loop
                    // can read the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked here, after endObject, in argument order, so an absent key
        // fails only once the whole object is read; for example, {"object_id":"a"} throws
        // missingProperty for timestamp first.
        return ProxyFavsItem(
            objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            subtype = subtype ?: throw Util.missingProperty("subtype", "subtype", reader),
            value = value ?: throw Util.missingProperty("value__", "value", reader),
            errorCode = errorCode
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, item: ProxyFavsItem?) {
        if (item == null) {
            // A null item is refused, so wrap this adapter with nullSafe() to allow null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, item.objectId)
        writer.name("timestamp")
        stringAdapter.toJson(writer, item.timestamp)
        writer.name("type")
        stringAdapter.toJson(writer, item.type)
        writer.name("subtype")
        stringAdapter.toJson(writer, item.subtype)
        writer.name("value")
        stringAdapter.toJson(writer, item.value)
        writer.name("error_code")
        integerAdapter.toJson(writer, item.errorCode)
        writer.endObject()
    }

    /**
     * to-string function
     */
    override fun toString(): String {
        return StringBuilder(35).append("GeneratedJsonAdapter(")
                .append("ProxyFavsItem")
                .append(')')
                .toString()
    }


}
