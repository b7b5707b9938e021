/*
 * Reads and writes ProxyRegistrationGetResponse as a JSON object with the keys msg, error_code and
 * data. fromJson gathers the known keys in any order into locals and skips the rest, then builds
 * the response once the object closes. Only msg is required. Unlike the drop-swap response
 * adapter, a null or missing data is kept as null, so callers must check it before reading the
 * registrations list.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationGetResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyRegistrationGetResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("msg",
      "error_code",
      "data")

  

  private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "msg")



  private val errorCodeAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")



  private val dataAdapter: JsonAdapter<ProxyRegistrationGetResponse.Data?> = moshi.adapter(ProxyRegistrationGetResponse.Data::class.java, emptySet(), "data")



  override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse {
    reader.beginObject()
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxyRegistrationGetResponse.Data? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        
          0 -> msg = msgAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg",
              "msg", reader)
        
          1 -> errorCode = errorCodeAdapter.fromJson(reader)
        
          // There is no null check here: a JSON null and an absent key both leave data as null,
          // which matches the nullable field.
          2 -> data = dataAdapter.fromJson(reader)
        
          -1 -> {

            reader.skipName()
            reader.skipValue()
          }
        
      }
    }
    reader.endObject()
    return ProxyRegistrationGetResponse(
        msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode,
        data
    )
  }

  override fun toJson(writer: JsonWriter,
      response: ProxyRegistrationGetResponse?) {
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
    // The capacity of 50 is the exact result length: 21 characters for the prefix, 28 for the
    // class name and 1 for the parenthesis.
    val sb = StringBuilder(50)
    sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationGetResponse")
        .append(')')
    return sb.toString()
  }
}
