/*
 * Reads and writes ProxyAuthResponse as a JSON object with keys request_id, data, error_code and
 * msg, and hands the nested data object to the Data adapter taken from the same Moshi instance.
 * fromJson tracks which keys it saw in a four-bit mask. When all four keys appear, it builds the
 * object directly. Otherwise it uses a cached, reflectively found defaults constructor, so a
 * missing error_code becomes 0 while an explicit null stays null.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A {[JsonAdapter]} for {[ProxyAuthResponse]}.
 */
class ProxyAuthResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxyAuthResponse>() {
  /**
   * Index order must match the when branches (request_id 0, data 1, error_code 2, msg 3), and the
   * mask bit for index i is 1 shl i.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("request_id", "data", "error_code",
      "msg")

  /**
   * This one nullable String adapter serves both request_id and msg.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet<Annotation>(), "requestId")

  private val dataAdapter: JsonAdapter<Data?> = moshi.adapter<Data?>(Data::class.java,
      emptySet<Annotation>(), "data")

  /**
   * Uses the boxed Int type so that a JSON null decodes to null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet<Annotation>(), "errorCode")

  @Volatile
  private var constructorRef: Constructor<ProxyAuthResponse>? = null

  override fun fromJson(reader: JsonReader): ProxyAuthResponse {
    var requestId: String? = null
    var data: Data? = null
    // Starts as null rather than 0, because the default of 0 is applied only through the
    // constructor path when the key is absent.
    var errorCode: Int? = null
    var errorMessage: String? = null
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      	0 -> {
          requestId = stringAdapter.fromJson(reader)
          _mask = _mask and 1.inv()
        }
      	1 -> {
          data = dataAdapter.fromJson(reader)
          _mask = _mask and 2.inv()
        }
      	2 -> {
          errorCode = nullableIntAdapter.fromJson(reader)
          _mask = _mask and 4.inv()
        }
      	3 -> {
          errorMessage = stringAdapter.fromJson(reader)
          _mask = _mask and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 is -1 with the low four bits cleared, meaning every key was seen. For example,
    // JSON with only request_id and msg gives -1 and not 1 and not 8 = 0xfffffff6, so data and
    // errorCode fall back to null and 0.
    if (_mask == 0xfffffff0.toInt()) {
      return ProxyAuthResponse(
          requestId = requestId,
          data = data,
          errorCode = errorCode,
          errorMessage = errorMessage
      )
    }
    // Integer::class.java is the boxed type for errorCode, while Integer.TYPE is the primitive
    // mask parameter. Both must match the defaults constructor's signature, or the lookup throws.
    val localConstructor: Constructor<ProxyAuthResponse> = this.constructorRef ?:
        ProxyAuthResponse::class.java.getDeclaredConstructor(String::class.java, Data::class.java,
        Integer::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        requestId,
        data,
        errorCode,
        errorMessage,
        _mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyAuthResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_id")
    stringAdapter.toJson(writer, value.requestId)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.name("error_code")
    // A null error code is passed to the nullable adapter as null, not replaced by 0.
    nullableIntAdapter.toJson(writer, value.errorCode)
    writer.name("msg")
    stringAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }

  override fun toString(): String {
    // The capacity of 39 equals the 21-character prefix, plus the 17-character class name, plus
    // the closing parenthesis.
    return buildString(39) {
      append("GeneratedJsonAdapter(").append("ProxyAuthResponse").append(')')
    }
  }
}
