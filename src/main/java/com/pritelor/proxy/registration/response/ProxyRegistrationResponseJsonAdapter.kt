/*
 * Parses and writes ProxyRegistrationResponse objects, where only msg is required and error_code
 * and data may be null or missing. The nested data object is handed to the ProxyRegistration
 * adapter obtained from Moshi, so its own required fields are checked there and a failure inside
 * it aborts this whole parse. Unknown keys are skipped, and a repeated key keeps its last value.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated JSON adapter for ProxyRegistrationResponse */
class ProxyRegistrationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  /**
   * The boxed Integer class is requested so that a JSON null comes back as a Kotlin null instead
   * of failing the parse.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

  private val nullableProxyRegistrationAdapter: JsonAdapter<ProxyRegistration?> =
      moshi.adapter(ProxyRegistration::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): ProxyRegistrationResponse {
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxyRegistration? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
            reader)
        // For example {"msg":"ok"} gives errorCode = null and data = null, but an object without
        // msg throws at the missingProperty check.
        1 -> errorCode = nullableIntAdapter.fromJson(reader)
        2 -> data = nullableProxyRegistrationAdapter.fromJson(reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistrationResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistrationResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("error_code")
    nullableIntAdapter.toJson(writer, value.errorCode)
    writer.name("data")
    nullableProxyRegistrationAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  /** Generated code to get a representation of this adapter's type */
  override fun toString(): String {
    // 47 is 21 prefix characters plus 25 for the class name plus 1 closing parenthesis.
    val result = StringBuilder(47)
    result.append("GeneratedJsonAdapter(").append("ProxyRegistrationResponse").append(')')
    return result.toString()
  }
}
