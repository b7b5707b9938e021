/*
 * Reads and writes ProxyRegistrationDropSwapResponse as a JSON object with the keys msg,
 * error_code and data. fromJson collects each known key into a local in any order and skips
 * unknown keys, then builds the response after the object closes. msg and data must be present and
 * non-null, while error_code may be absent or null. The data value is handed to the Data adapter
 * obtained from the same Moshi instance, which in turn decodes the added and removed lists.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyRegistrationDropSwapResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("msg",
      "error_code",
      "data")

  

  private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "msg")



  /**
   * Int::class.javaObjectType asks for the boxed Integer type, so the adapter matches the nullable
   * Int? field rather than a primitive int.
   */
  private val errorCodeAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")



  private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapResponse.Data> = moshi.adapter(ProxyRegistrationDropSwapResponse.Data::class.java, emptySet(), "data")



  override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse {
    reader.beginObject()
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxyRegistrationDropSwapResponse.Data? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        
          0 -> msg = msgAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg",
              "msg", reader)
        
          1 -> errorCode = errorCodeAdapter.fromJson(reader)
        
          // Unlike error_code, a null result here throws, because Data is non-null in the
          // response.
          2 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
        
          -1 -> {

            reader.skipName()
            reader.skipValue()
          }
        
      }
    }
    reader.endObject()
    return ProxyRegistrationDropSwapResponse(
        msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode,
        data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      response: ProxyRegistrationDropSwapResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    msgAdapter.toJson(writer, response.msg)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, response.errorCode)
    writer.name("data")
    dataAdapter.toJson(writer, response.data)
    writer.endObject()
  }

  override fun toString(): String {
    val sb = StringBuilder(55)
    sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse")
        .append(')')
    return sb.toString()
  }
}
