/*
 * Converts ProxyMeetingResponse to and from JSON by handing each of its three fields to a Moshi
 * adapter built once in the constructor. fromJson walks the object key by key, matches each name
 * against options and keeps the values in locals, then builds the response after endObject
 * succeeds. Every field is nullable, so an absent key just yields null and no key is required.
 */
package com.pritelor.proxy.meeting

import java.io.IOException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProxyMeetingResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyMeetingResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

  private val msgAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  private val dataAdapter: JsonAdapter<ProxyMeetingResponse.Data?> =
      moshi.adapter(ProxyMeetingResponse.Data::class.java, emptySet(), "data")

  /**
   * javaObjectType picks the boxed Integer, whose adapter accepts JSON null; a primitive int
   * adapter would reject it.
   */
  private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): ProxyMeetingResponse {
    reader.beginObject()
    var msg: String? = null
    var data: ProxyMeetingResponse.Data? = null
    var errorCode: Int? = null
    while (reader.hasNext()) {
      // selectName returns the key's position in options, so "error_code" gives 2; if a key
      // repeats, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> msg = msgAdapter.fromJson(reader)
        1 -> data = dataAdapter.fromJson(reader)
        2 -> errorCode = errorCodeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyMeetingResponse(
        msg = msg,
        data = data,
        errorCode = errorCode
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: ProxyMeetingResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three names are always written, and whether a null value shows up depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("msg")
    msgAdapter.toJson(writer, value.msg)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse").append(')')
  }
}
