/*
 * Converts Data to and from a JSON object that holds one required "surveys" array, and hands the
 * elements to the List<Survey> adapter that Moshi supplies. Reading makes one pass over the
 * object's names and keeps the last "surveys" value it sees. It skips any other key together with
 * its value.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class DataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Data>() {
  /**
   * selectName returns index 0 for "surveys" and -1 for any name not in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("surveys")

  private val surveysAdapter: JsonAdapter<List<Survey>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Survey::class.java), emptySet(),
      "surveys")

  override fun fromJson(reader: JsonReader): Data {
    var surveys: List<Survey>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for surveys is rejected right here, but an absent key is only caught after
        // the object closes, when Data is built.
        0 -> surveys = surveysAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("surveys", "surveys", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed so the reader lands on the next name; skipping only the name
          // would leave its value to be read as a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Data(
        surveys = surveys ?: throw Util.missingProperty("surveys", "surveys", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `data`: Data?) {
    if (`data` == null) {
      // Only non-null Data can be written here; wrapping the adapter with nullSafe() writes a JSON
      // null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("surveys")
    surveysAdapter.toJson(writer, `data`.surveys)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Data)"
}
