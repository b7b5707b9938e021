/*
 * Maps one survey JSON object to a Survey and back. The required strings are name, status and url,
 * and subtitle is optional. One String adapter serves all three required fields, and a second
 * adapter, typed as nullable, serves subtitle. Reading fills locals in any key order, skips
 * unknown keys, and checks for missing required fields only after the object closes. Writing names
 * all four keys in a fixed order.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SurveyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Survey>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("name", "status", "subtitle", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "subtitle")

  override fun fromJson(reader: JsonReader): Survey {
    var name: String? = null
    var status: String? = null
    var subtitle: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        // There is no null check here, so an explicit JSON null and an absent subtitle both end up
        // as null.
        2 -> subtitle = nullableStringAdapter.fromJson(reader)
        3 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"name":"A","status":"open","url":"u"} yields a Survey with subtitle null, but
    // dropping "url" throws a missing-property error that names url.
    return Survey(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        subtitle = subtitle,
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, survey: Survey?) {
    if (survey == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, survey.name)
    writer.name("status")
    stringAdapter.toJson(writer, survey.status)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, survey.subtitle)
    writer.name("url")
    stringAdapter.toJson(writer, survey.url)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Survey)"
}
