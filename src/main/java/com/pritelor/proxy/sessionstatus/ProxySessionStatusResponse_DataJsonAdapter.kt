/*
 * Reads and writes ProxySessionStatusResponse.Data as a JSON object holding the single key
 * session_status, whose array goes through a List<SessionStatus> adapter that Moshi builds from a
 * parameterized type. fromJson skips any other key and requires session_status to be present and
 * non-null, and toJson writes only that key.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponse_DataJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxySessionStatusResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("session_status")

  /**
   * Types.newParameterizedType keeps the element type, which List::class.java alone would lose to
   * erasure, so Moshi can choose the SessionStatus adapter for each entry.
   */
  private val sessionStatusAdapter:
      JsonAdapter<List<ProxySessionStatusResponse.Data.SessionStatus>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxySessionStatusResponse.Data.SessionStatus::class.java), emptySet(), "session_status")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProxySessionStatusResponse.Data" +
      ")"

  override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data {
    reader.beginObject()
    var sessionStatus: List<ProxySessionStatusResponse.Data.SessionStatus>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws at once, while a missing key only throws after endObject, when
        // the Data is built.
        0 -> sessionStatus = sessionStatusAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("session_status", "session_status", reader)
        -1 -> {
          // Unknown name, skip it and its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxySessionStatusResponse.Data(
        session_status = sessionStatus ?: throw Util.missingProperty("session_status",
        "session_status", reader)
    )
  }

  override
      fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("session_status")
    sessionStatusAdapter.toJson(writer, value.session_status)
    writer.endObject()
  }
}
