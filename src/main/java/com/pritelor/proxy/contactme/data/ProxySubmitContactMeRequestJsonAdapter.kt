/*
 * Serializes and parses ProxySubmitContactMeRequest, where all three keys are required. fromJson
 * collects the values into nullable locals while it scans the names in any order, then checks them
 * after endObject. toJson writes sso_id, sso_token and data in that order and passes the nested
 * payload to the adapter Moshi resolves for ProxyContactMeData.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySubmitContactMeRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySubmitContactMeRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token",
      "data")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "ssoId")

  private val dataAdapter: JsonAdapter<ProxyContactMeData> =
      moshi.adapter(ProxyContactMeData::class.java, emptySet(), "data")

  /**
   * 49 = 21 for the prefix + 27 for the type name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): ProxySubmitContactMeRequest {
      var ssoId: String? = null
      var ssoToken: String? = null
      var data: ProxyContactMeData? = null

      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  // A key that is present with a JSON null fails at once through unexpectedNull,
                  // even though the local var is nullable.
                  ssoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId", "sso_id", reader)
              }
              1 -> {
                  ssoToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoToken", "sso_token",
                      reader)
              }
              2 -> {
                  data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // Absence is checked only here. For example, {"sso_id":"a","data":{"interest":{}}} gets
      // through the loop but throws missingProperty for ssoToken.
      return ProxySubmitContactMeRequest(
          ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
          ssoToken = ssoToken ?: throw Util.missingProperty("ssoToken", "sso_token", reader),
          data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
  }

  /**
   * A null request is rejected before anything is written, so the writer never receives a partial
   * object.
   */
  override fun toJson(writer: JsonWriter, value: ProxySubmitContactMeRequest?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("sso_id")
      stringAdapter.toJson(writer, value.ssoId)
      writer.name("sso_token")
      stringAdapter.toJson(writer, value.ssoToken)
      writer.name("data")
      dataAdapter.toJson(writer, value.data)
      writer.endObject()
  }
}
