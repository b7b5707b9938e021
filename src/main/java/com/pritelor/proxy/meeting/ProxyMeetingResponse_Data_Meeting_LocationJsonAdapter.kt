/*
 * Converts JSON objects to and from ProxyMeetingResponse.Data.Meeting.Location using Moshi.
 * fromJson reads id and name in any order and skips unknown keys. It then builds the object
 * directly, since no defaults or reflection are involved.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyMeetingResponse_Data_Meeting_LocationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  override
      fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.Location {
    var id: String? = null
    var name: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id is stored as read, with no null check. Only name rejects a JSON null, and it does so
        // right away.
        0 -> id = stringAdapter.fromJson(reader)
        1 -> name = nullableStringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("name", "name", reader)
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Because a JSON null for name has already thrown, a null name here can only mean the key was
    // absent.
    return name?.let {
      ProxyMeetingResponse.Data.Meeting.Location(
        id = id,
        name = it)
    } ?: throw Util.missingProperty("name", "name", reader)
  }

  override fun toJson(writer: JsonWriter, value_:
      ProxyMeetingResponse.Data.Meeting.Location?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  /**
   * The capacity 64 is 21 characters of prefix, plus 42 for the type name, plus 1.
   */
  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Location")
      append(')')
  }
}
