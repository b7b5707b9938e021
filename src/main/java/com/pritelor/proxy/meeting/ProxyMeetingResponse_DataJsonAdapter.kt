/*
 * Converts ProxyMeetingResponse.Data to and from JSON and hands the meetings array to a list
 * adapter, which in turn resolves the Meeting adapter. Unlike the envelope, this payload insists
 * on meetings: reading fails with a JsonDataException if the key is missing or null, while unknown
 * keys are skipped.
 */
package com.pritelor.proxy.meeting

import java.io.IOException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyMeetingResponse_DataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyMeetingResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("meetings")

  private val meetingsAdapter: JsonAdapter<List<ProxyMeetingResponse.Data.Meeting>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyMeetingResponse.Data.Meeting::class.java), emptySet(), "meetings")

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data {
    reader.beginObject()
    var meetings: List<ProxyMeetingResponse.Data.Meeting>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null, as in {"meetings":null}, throws here, but an empty array [] is
        // accepted as an empty list.
        0 -> meetings = meetingsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meetings",
            "meetings", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If meetings is still null at this point, the key never appeared, as in {}, so this throws
    // instead of building Data.
    return ProxyMeetingResponse.Data(
        meetings = meetings ?: throw Util.missingProperty("meetings", "meetings", reader)
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: ProxyMeetingResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("meetings")
    meetingsAdapter.toJson(writer, value.meetings)
    writer.endObject()
  }

  /**
   * 47 is the exact length of the built text: 21 for the prefix, 25 for the type name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data").append(')')
  }
}
