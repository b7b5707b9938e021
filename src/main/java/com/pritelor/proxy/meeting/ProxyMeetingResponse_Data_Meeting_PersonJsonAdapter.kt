/*
 * Converts JSON objects to and from ProxyMeetingResponse.Data.Meeting.Person using Moshi. fromJson
 * matches each key against options, reads every value through one of two String adapters, and
 * skips unknown keys. The object is then built with a single direct constructor call, passing all
 * eight values explicitly. That means no default-value mask or cached reflective constructor is
 * needed.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyMeetingResponse_Data_Meeting_PersonJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "title",
      "company", "description", "email", "website", "picture")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.Person {
    var id: String? = null

    var name: String? = null

    var title: String? = null

    var company: String? = null

    var description: String? = null

    var email: String? = null

    var website: String? = null

    var picture: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id and the fields at indices 2 to 7 are stored exactly as read. Only name is checked
          // for null.
          id = stringAdapter.fromJson(reader)
        }
        1 -> {
          // A JSON null for name throws here. A missing name key throws later, when the Person is
          // built.
          name = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          title = stringAdapter.fromJson(reader)
        }
        3 -> {
          company = stringAdapter.fromJson(reader)
        }
        4 -> {
          description = stringAdapter.fromJson(reader)
        }
        5 -> {
          email = stringAdapter.fromJson(reader)
        }
        6 -> {
          website = stringAdapter.fromJson(reader)
        }
        7 -> {
          picture = stringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property is passed explicitly, so any field absent from the JSON is given null rather
    // than a Kotlin default.
    return ProxyMeetingResponse.Data.Meeting.Person(
        id = id,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        title = title,
        company = company,
        description = description,
        email = email,
        website = website,
        picture = picture
    )
  }

  override
      fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting.Person?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All eight properties are written in options order. The writer's serializeNulls setting
    // decides whether nulls are emitted.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("company")
    stringAdapter.toJson(writer, value_.company)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("website")
    stringAdapter.toJson(writer, value_.website)
    writer.name("picture")
    stringAdapter.toJson(writer, value_.picture)
    writer.endObject()
  }

  /**
   * The capacity 62 is 21 characters of prefix, plus 40 for the type name, plus 1.
   */
  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Person")
      append(')')
  }
}
