/*
 * Reads and writes one ProxyRegistration as a JSON object with the keys object_id, status, type,
 * timestamp and subtype. Keys are matched by their position in options, so the numbered branches
 * in fromJson must stay in the same order as the names passed to Options.of. The first four values
 * must be non-null strings, while subtype may be null or absent. toJson emits the keys in a fixed
 * order whatever order the input had, and a repeated input key keeps only its last value.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated JSON adapter for ProxyRegistration */
class ProxyRegistrationJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistration>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status", "type",
      "timestamp", "subtype")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "subtype")

  override fun fromJson(reader: JsonReader): ProxyRegistration {
    var objectId: String? = null
    var status: String? = null
    var type: String? = null
    var timestamp: String? = null
    var subtype: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The JSON key object_id maps to the objectId property, and both names go into the error
        // message so either side can be traced.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
            "object_id", reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        3 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        // Both a JSON null and a missing key leave subtype null, so the two cases cannot be told
        // apart after parsing.
        4 -> subtype = nullableStringAdapter.fromJson(reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistration(
        objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        subtype = subtype
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistration?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("timestamp")
    stringAdapter.toJson(writer, value.timestamp)
    // When the writer's serializeNulls setting is off, a null subtype drops this key from the
    // output.
    writer.name("subtype")
    nullableStringAdapter.toJson(writer, value.subtype)
    writer.endObject()
  }

  /** Generated code to get a representation of this adapter's type */
  override fun toString(): String {
    // 39 is 21 prefix characters plus 17 for the class name plus 1 closing parenthesis.
    val result = StringBuilder(39)
    result.append("GeneratedJsonAdapter(").append("ProxyRegistration").append(')')
    return result.toString()
  }
}
