/*
 * Converts ContactMeInterestData to and from a JSON object with a single "message" key. fromJson
 * walks the object's names, stores the value in a local var, and builds the data class after
 * endObject. toJson writes the key back through the same string adapter.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ContactMeInterestDataJsonAdapter(moshi: Moshi) : JsonAdapter<ContactMeInterestData>() {
  /**
   * selectName returns an index into this list, so 0 stands for "message" and any other name gives
   * -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "contactMeReason")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ContactMeInterestData").append(')')
  }

  override fun fromJson(reader: JsonReader): ContactMeInterestData {
      var contactMeReason: String? = null

      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  // A missing or null "message" leaves contactMeReason null, because the property
                  // is nullable and nothing checks it afterwards. A repeated key keeps the last
                  // value.
                  contactMeReason = stringAdapter.fromJson(reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // Skipping the value as well keeps the reader on the next name, so
                  // {"x":1,"message":"hi"} still yields "hi".
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      return ContactMeInterestData(
          contactMeReason = contactMeReason
      )
  }

  override fun toJson(writer: JsonWriter, value: ContactMeInterestData?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("message")
      stringAdapter.toJson(writer, value.contactMeReason)
      writer.endObject()
  }
}
