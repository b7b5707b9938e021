/*
 * Reads and writes Data as a JSON object keyed sso_token and sso_id, where both fields are
 * optional and may be null. fromJson records which keys appeared in a bit mask. When both keys
 * appeared, it calls the primary constructor directly. Otherwise it calls the defaults-aware
 * constructor through reflection, cached in constructorRef, so that absent fields take their
 * declared defaults.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A {[JsonAdapter]} for {[Data]}.
 */
class DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sso_token", "sso_id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet<Annotation>(), "ssoToken")

  /**
   * Volatile so that a constructor looked up by one thread is visible to the others; if two
   * threads race, the lookup is simply repeated.
   */
  @Volatile
  private var constructorRef: Constructor<Data>? = null

  override fun fromJson(reader: JsonReader): Data {
    var ssoToken: String? = null
    var ssoId: String? = null
    // Starts with all bits set, and each key seen clears its bit (1 for sso_token, 2 for sso_id),
    // so any bit still set marks a parameter that takes its default.
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      	0 -> {
          ssoToken = stringAdapter.fromJson(reader)
          _mask = _mask and 1.inv()
        }
      	1 -> {
          ssoId = stringAdapter.fromJson(reader)
          _mask = _mask and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 1 and 2 cleared, meaning both keys were present. For example,
    // JSON with only sso_token leaves 0xfffffffe and takes the reflective path.
    if (_mask == 0xfffffffc.toInt()) {
      return Data(
          ssoToken = ssoToken,
          ssoId = ssoId
      )
    }
    val localConstructor: Constructor<Data> = this.constructorRef ?:
        Data::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter of the defaults constructor.
    return localConstructor.newInstance(
        ssoToken,
        ssoId,
        _mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sso_token")
    // A null field goes through the nullable adapter; whether its key then appears in the output
    // depends on the writer's serializeNulls setting.
    stringAdapter.toJson(writer, value.ssoToken)
    writer.name("sso_id")
    stringAdapter.toJson(writer, value.ssoId)
    writer.endObject()
  }

  override fun toString(): String {
    return buildString(26) {
      append("GeneratedJsonAdapter(").append("Data").append(')')
    }
  }
}
