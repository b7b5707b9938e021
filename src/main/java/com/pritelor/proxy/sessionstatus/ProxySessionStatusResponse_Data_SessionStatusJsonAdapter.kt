/*
 * Reads and writes one SessionStatus as a JSON object with the string keys object_id and status,
 * where object_id maps to the originalSerial property. Both fields share one String adapter from
 * Moshi. fromJson ignores other keys and throws if either key is null or absent, and toJson writes
 * object_id and then status.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponse_Data_SessionStatusJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxySessionStatusResponse.Data.SessionStatus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status")

  /**
   * One adapter serves both properties, since both are non-null Strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "originalSerial")

  override fun toString(): String = "GeneratedJsonAdapter(" +
      "ProxySessionStatusResponse.Data.SessionStatus" + ")"

  override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data.SessionStatus {
    reader.beginObject()
    var originalSerial: String? = null
    var status: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Errors name both the Kotlin property and the JSON key, for example originalSerial and
        // object_id, so a failure can be traced from either side.
        0 -> originalSerial = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("originalSerial", "object_id", reader)
        1 -> status = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it and its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key is not rejected, and the later value replaces the earlier one before this
    // check.
    return ProxySessionStatusResponse.Data.SessionStatus(
        originalSerial = originalSerial ?: throw Util.missingProperty("originalSerial",
        "object_id", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override
      fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data.SessionStatus?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value.originalSerial)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
