/*
 * Reads and writes ProxyContactMeData as a JSON object with object_id, subtype and interest keys.
 * fromJson gathers each value into a local var while it loops over the names, then builds the data
 * class after endObject, and it fails if interest never arrived. toJson writes all three keys in a
 * fixed order and hands the nested object to the adapter Moshi supplies for ContactMeInterestData.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyContactMeDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyContactMeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "subtype", "interest")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "objectId")

  private val interestdataAdapter: JsonAdapter<ContactMeInterestData> =
      moshi.adapter(ContactMeInterestData::class.java, emptySet(), "interestdata")

  /**
   * Capacity 40 matches the result exactly: 21 chars for the prefix, 18 for the type name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ProxyContactMeData").append(')')
  }

  override fun fromJson(reader: JsonReader): ProxyContactMeData {
      var objectId: String? = null
      var subtype: String? = null
      var interestdata: ContactMeInterestData? = null

      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  objectId = stringAdapter.fromJson(reader)
              }
              1 -> {
                  subtype = stringAdapter.fromJson(reader)
              }
              2 -> {
                  // An explicit JSON null for interest fails here, while the two string fields
                  // accept null.
                  interestdata = interestdataAdapter.fromJson(reader) ?: throw
                      Util.unexpectedNull("interestdata", "interest", reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // An absent interest key fails with missingProperty after the loop. An absent object_id or
      // subtype just stays null.
      return ProxyContactMeData(
          objectId = objectId,
          subtype = subtype,
          interestdata = interestdata ?: throw Util.missingProperty("interestdata", "interest", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value: ProxyContactMeData?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("object_id")
      stringAdapter.toJson(writer, value.objectId)
      writer.name("subtype")
      stringAdapter.toJson(writer, value.subtype)
      writer.name("interest")
      interestdataAdapter.toJson(writer, value.interestdata)
      writer.endObject()
  }
}
