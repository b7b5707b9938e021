/*
 * Reads and writes the data block, whose single key holds the recommendation list. fromJson scans
 * the keys, decodes the list with a list adapter built from the Moshi instance, and refuses to
 * build the block without it. toJson writes the list back under the same key.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types

class ProxyRecommendationsResponse_RecommendationsDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRecommendationsResponse.RecommendationsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("recommendations")

  /**
   * Asks Moshi for an adapter of List<Recommendation>, which decodes each element with the element
   * type's own adapter.
   */
  private val listAdapter: JsonAdapter<List<ProxyRecommendationsResponse.RecommendationsData.Recommendation>> = moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRecommendationsResponse.RecommendationsData.Recommendation::class.java), emptySet(), "recommendations")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ProxyRecommendationsResponse.RecommendationsData" + ")"

  override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse.RecommendationsData {
    var recommendations: List<ProxyRecommendationsResponse.RecommendationsData.Recommendation>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null list fails here with unexpectedNull, which is distinct from an absent
          // key; that case fails only after the loop.
          recommendations = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recommendations", "recommendations",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"other":1} skips the unknown key, leaves recommendations null, and throws
    // missingProperty here.
    return ProxyRecommendationsResponse.RecommendationsData(
        recommendations = recommendations ?: throw Util.missingProperty("recommendations", "recommendations", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse.RecommendationsData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recommendations")
    listAdapter.toJson(writer, value.recommendations)
    writer.endObject()
  }
}
