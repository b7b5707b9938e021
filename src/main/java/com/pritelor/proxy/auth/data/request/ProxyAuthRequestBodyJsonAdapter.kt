/*
 * Converts ProxyAuthRequestBody to and from a JSON object keyed username and password, using one
 * shared String adapter for both fields. fromJson matches each key by its index in options, keeps
 * the last value when a key repeats, and skips unknown keys. toJson always writes both keys in the
 * fixed order username, then password.
 */
package com.pritelor.proxy.auth.data.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A {[JsonAdapter]} for {[ProxyAuthRequestBody]}.
 */
class ProxyAuthRequestBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxyAuthRequestBody>() {
  /**
   * Index order must match the when branches in fromJson: 0 is username, 1 is password.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet<Annotation>(), "username")

  override fun fromJson(reader: JsonReader): ProxyAuthRequestBody {
    var username: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      	// A JSON null for either key comes back as null here and is rejected at once as an
      	// unexpected null.
      	0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)
      	1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys are required, so if either one never appeared, the read fails with a
    // missing-property error after the whole object has been consumed.
    return ProxyAuthRequestBody(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyAuthRequestBody?) {
    // A null value is refused, and the message points to wrapping the adapter with nullSafe() for
    // nullable writes.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.endObject()
  }

  override fun toString(): String {
    // The capacity of 42 is the exact length of the result: 21 characters of prefix, plus 20 for
    // the class name, plus 1 for the closing parenthesis.
    return buildString(42) {
      append("GeneratedJsonAdapter(").append("ProxyAuthRequestBody").append(')')
    }
  }
}
