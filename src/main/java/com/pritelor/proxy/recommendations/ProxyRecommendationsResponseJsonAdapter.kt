/*
 * Converts the top-level reply object to and from JSON. fromJson scans the object's keys once and
 * passes each matched value to that field's adapter, then builds the response from whatever was
 * found. toJson writes the same three keys back in a fixed order, using adapters taken from the
 * Moshi instance at construction.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProxyRecommendationsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRecommendationsResponse>() {
  /**
   * selectName returns the position of a name in this list, so the order must match cases 0, 1 and
   * 2 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")

  private val dataAdapter: JsonAdapter<ProxyRecommendationsResponse.RecommendationsData?> = moshi.adapter(ProxyRecommendationsResponse.RecommendationsData::class.java, emptySet(), "data")

  /**
   * Uses the boxed Integer type, so an absent or null code can be held as null.
   */
  private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProxyRecommendationsResponse" + ")"

  override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse {
    var msg: String? = null
    var data: ProxyRecommendationsResponse.RecommendationsData? = null
    var errorCode: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> msg = stringAdapter.fromJson(reader)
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
    // Every field is optional: {"error_code":5} gives msg null, data null and errorCode 5, and a
    // repeated key keeps its last value.
    return ProxyRecommendationsResponse(
        msg = msg,
        data = data,
        errorCode = errorCode
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.endObject()
  }
}
