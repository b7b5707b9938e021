/*
 * Reads and writes one recommendation item. fromJson collects the four known keys into nullable
 * locals and skips any other key. It builds the item only after the whole object is read, so the
 * required fields are checked at the end. toJson writes all four keys in a fixed order.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRecommendationsResponse_RecommendationsData_RecommendationJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRecommendationsResponse.RecommendationsData.Recommendation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype", "phrase")

  /**
   * Shared by the two required fields, objectId and type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

  /**
   * Shared by subtype and phrase, which may be null or absent.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "subtype")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProxyRecommendationsResponse.RecommendationsData.Recommendation" + ")"

  override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse.RecommendationsData.Recommendation {
    var objectId: String? = null
    var type: String? = null
    var subtype: String? = null
    var phrase: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null object_id throws at once, naming both the property and its JSON key.
          objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "object_id", reader)
        }
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        // Optional fields stay null when their key is missing or its value is null.
        2 -> subtype = nullableStringAdapter.fromJson(reader)
        3 -> phrase = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"object_id":"a","subtype":"x"} fails here on type because it was never set. Adding
    // "type":"b" yields an item whose phrase is null.
    return ProxyRecommendationsResponse.RecommendationsData.Recommendation(
        objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        subtype = subtype,
        phrase = phrase
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse.RecommendationsData.Recommendation?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("subtype")
    nullableStringAdapter.toJson(writer, value.subtype)
    writer.name("phrase")
    nullableStringAdapter.toJson(writer, value.phrase)
    writer.endObject()
  }
}
