/*
 * Reads and writes the top-level response object with two required keys, "data" and "msg". The
 * "data" value goes to whatever adapter Moshi returns for Data, and the "msg" value goes to its
 * String adapter. Parsing collects both fields in one pass over the object's names, in any order,
 * and skips unknown keys. It builds the response only after endObject, so a missing key is
 * reported only once the whole object has been read.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProxyWebSurveyResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyWebSurveyResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "msg")

  private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(),
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  override fun fromJson(reader: JsonReader): ProxyWebSurveyResponse {
    var data_: Data? = null
    var msg: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For example, {"data":null,"msg":"ok"} fails at once here, while {"msg":"ok"} gets
        // through the loop and then fails at construction with a missing-property error for data.
        0 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        1 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyWebSurveyResponse(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader),
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `response`: ProxyWebSurveyResponse?) {
    if (`response` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    dataAdapter.toJson(writer, `response`.data)
    writer.name("msg")
    stringAdapter.toJson(writer, `response`.msg)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ProxyWebSurveyResponse)"
}
