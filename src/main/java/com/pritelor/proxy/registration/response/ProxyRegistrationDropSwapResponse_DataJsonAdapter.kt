/*
 * Reads and writes ProxyRegistrationDropSwapResponse.Data as a JSON object holding two arrays,
 * added and removed, of ProxyRegistration entries. Both keys share a single list adapter built for
 * List<ProxyRegistration>, which decodes each element through Moshi's adapter for
 * ProxyRegistration. Both arrays must be present and non-null, though either may be empty, and any
 * other keys are skipped.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponse_DataJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyRegistrationDropSwapResponse.Data>() {

  private val options: JsonReader.Options = JsonReader.Options.of("added",
      "removed")

  

  /**
   * Types.newParameterizedType keeps the element type, so Moshi can choose the ProxyRegistration
   * adapter for each array item instead of treating elements as untyped values.
   */
  private val listAdapter: JsonAdapter<List<ProxyRegistration>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyRegistration::class.java), emptySet(), "added")



  override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse.Data {
    reader.beginObject()
    var added: List<ProxyRegistration>? = null
    var removed: List<ProxyRegistration>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        
          0 -> added = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("added", "added",
              reader)
        
          1 -> removed = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("removed", "removed",
              reader)
        
          -1 -> {

            reader.skipName()
            reader.skipValue()
          }
        
      }
    }
    reader.endObject()
    return ProxyRegistrationDropSwapResponse.Data(
        added ?: throw Util.missingProperty("added", "added", reader),
        removed ?: throw Util.missingProperty("removed", "removed", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      data: ProxyRegistrationDropSwapResponse.Data?) {
    if (data == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("added")
    listAdapter.toJson(writer, data.added)
    writer.name("removed")
    listAdapter.toJson(writer, data.removed)
    writer.endObject()
  }

  override fun toString(): String {
    // The capacity of 60 is the exact length of the result: 21 characters for the prefix, 38 for
    // the class name and 1 for the closing parenthesis.
    val sb = StringBuilder(60)
    sb.append("GeneratedJsonAdapter(")
        .append("ProxyRegistrationDropSwapResponse.Data")
        .append(')')
    return sb.toString()
  }
}
