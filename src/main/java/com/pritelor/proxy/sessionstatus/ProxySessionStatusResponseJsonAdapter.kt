/*
 * Reads and writes a ProxySessionStatusResponse as a JSON object with the keys msg, error_code and
 * data, handing each value to an adapter that it fetches from the Moshi instance once, at
 * construction. fromJson reads the object in a single pass and builds the response after the
 * closing brace, while toJson writes all three keys in a fixed order.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxySessionStatusResponse>() {
  /**
   * selectName returns the position of a key in this list, so 0 for msg, 1 for error_code and 2
   * for data must match the branches of the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code",
      "data")

  private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  /**
   * The boxed Integer type lets a JSON null read here leave errorCode null.
   */
  private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val dataAdapter: JsonAdapter<ProxySessionStatusResponse.Data> =
      moshi.adapter(ProxySessionStatusResponse.Data::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProxySessionStatusResponse" + ")"

  override fun fromJson(reader: JsonReader): ProxySessionStatusResponse {
    reader.beginObject()
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxySessionStatusResponse.Data? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> msg = msgAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
        1 -> errorCode = errorCodeAdapter.fromJson(reader)
        2 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it and its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only msg is required: a missing msg key throws here, while an absent error_code or data
    // simply stays null.
    return ProxySessionStatusResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    msgAdapter.toJson(writer, value.msg)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
