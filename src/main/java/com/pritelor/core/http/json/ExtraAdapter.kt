/*
 * Moshi adapter that reads a ClusterEvent.Extra from a JSON object of any shape. readValue
 * dispatches on the peeked token and recurses through readArray and readObject, copying nested
 * values into org.json objects. fromJson then keeps the whole object as one JSON string and also
 * pulls out the top-level "url" and "api_token" values.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.pritelor.multievent.data.ClusterEvent
import org.json.JSONArray
import org.json.JSONObject
import app.util.AppLog

class ExtraAdapter : JsonAdapter<ClusterEvent.Extra>() {

    /**
     * Each numeric type is tried in turn. Example: 3 becomes an Int, 5000000000 a Long and 1.5 a
     * Double.
     */
    private fun readNumber(reader: JsonReader): Number {
        return try {
            reader.nextInt()
        } catch (ignored: Throwable) {
            try {
                reader.nextLong()
            } catch (ignored2: Throwable) {
                reader.nextDouble()
            }
        }
    }

    /**
     * A missing key makes optString return the fallback text, which maps to null; an explicit
     * string "null" maps to null too. Other values come back as strings, so {"url":5} gives "5".
     */
    private fun passThroughAccessor(jsonObject: JSONObject?, fieldName: String): String? {
        if (jsonObject == null) return null
        return jsonObject.optString(fieldName, JSONObject.NULL.toString()).takeIf { it != JSONObject.NULL.toString() }
    }

    private fun readArray(reader: JsonReader): JSONArray {
        val array = JSONArray()
        reader.beginArray()

        while (reader.peek() != JsonReader.Token.END_ARRAY) {
            array.put(readValue(reader))
        }

        reader.endArray()
        return array
    }

    private fun readObject(reader: JsonReader): JSONObject {
        val jsonObject = JSONObject()
        reader.beginObject()

        while (reader.peek() != JsonReader.Token.END_OBJECT) {
            // JSONObject.put keeps the last of any duplicate names, and a null value removes the
            // key, so {"url":null} ends up with no "url" entry.
            jsonObject.put(reader.nextName(), readValue(reader))
        }

        reader.endObject()
        return jsonObject
    }

    private fun readValue(reader: JsonReader): Any? =
        when (val token = reader.peek()) {
            JsonReader.Token.BEGIN_ARRAY -> readArray(reader)
            JsonReader.Token.BEGIN_OBJECT -> readObject(reader)
            JsonReader.Token.STRING -> reader.nextString()
            JsonReader.Token.NUMBER -> readNumber(reader)
            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            JsonReader.Token.NULL -> reader.nextNull<Any>()
            else -> throw JsonDataException("Unexpected token: $token")
        }

    /**
     * Any values that we pass through need to have their corresponding fields defined in the [ClusterEvent.Extra]
     * class
     */
    @FromJson
    override fun fromJson(reader: JsonReader): ClusterEvent.Extra? {
        // A JSON null yields a null Extra without reading an object. Any other non-object token
        // makes beginObject in readObject throw.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<ClusterEvent.Extra>()
        val extraJson: JSONObject = readObject(reader)
        val extraJsonBlob: String = extraJson.toString()

        if (extraJsonBlob.isEmpty()) {
            AppLog.error("DefaultEventApi", "The Extra JSON blob was either not set or parsed properly!")
        }
        // The first argument is the full re-serialized object, including any fields beyond url and
        // api_token.
        return ClusterEvent.Extra(
            extraJsonBlob.takeIf { it.isNotEmpty() },
            passThroughAccessor(extraJson, "url"),
            passThroughAccessor(extraJson, "api_token")
        )
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ClusterEvent.Extra?) {}
}
