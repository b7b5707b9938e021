/*
 * Converts the Data wrapper of a registration-list response to and from JSON, holding one required
 * "registrations" array whose elements go through the ProxyRegistration adapter that Moshi
 * resolves for a List of that type. fromJson walks the object once, keeps the last value seen for
 * the key and skips every other key, then builds Data only if the array was present.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/** Generated JSON adapter for ProxyRegistrationGetResponse.Data */
class ProxyRegistrationGetResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationGetResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("registrations")
  private val registrationsAdapter: JsonAdapter<List<ProxyRegistration>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistration::class.java), emptySet(), "registrations")

  override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse.Data {
    var registrations: List<ProxyRegistration>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here fails at once, while an absent key fails later at the missingProperty
          // check, so the two cases give different errors.
          registrations = registrationsAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("registrations", "registrations", reader)}
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistrationGetResponse.Data(registrations ?: throw Util.missingProperty("registrations", "registrations", reader))
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistrationGetResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("registrations")
    registrationsAdapter.toJson(writer, value.registrations)
    writer.endObject()
  }

  /** Generated code to get a representation of this adapter's type */
  override fun toString(): String {
    // Capacity 55 is the exact length of the result: 21 for the prefix, 33 for the class name and
    // 1 for the closing parenthesis.
    val result = StringBuilder(55)
    result.append("GeneratedJsonAdapter(").append("ProxyRegistrationGetResponse.Data").append(')')
    return result.toString()
  }
}
