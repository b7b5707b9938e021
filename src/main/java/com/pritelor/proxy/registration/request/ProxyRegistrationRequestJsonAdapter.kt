/*
 * Converts ProxyRegistrationRequest to and from JSON without reflection, in the same shape as the
 * adapter for the request with add and remove lists, but with a Data holding one object instead of
 * two lists. The required sso_id and data are checked twice: for JSON null as each value is read,
 * and for absence after the object closes.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reflectionless adapter for [ProxyRegistrationRequest].
 */
class ProxyRegistrationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationRequest>() {
    /**
     * Indices 0 to 2 here must line up with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")

    private val ssoIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ssoId")

    private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ssoToken")

    private val dataAdapter: JsonAdapter<ProxyRegistrationRequest.Data> = moshi.adapter(ProxyRegistrationRequest.Data::class.java, emptySet(), "data")

    override fun toString(): String {
        // 46 equals 21 prefix characters, 24 for the class name and 1 for the closing parenthesis.
        val sb = StringBuilder(46)
        sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest").append(')')
        
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationRequest {
        var ssoId: String? = null
        var ssoToken: String? = null
        var data_: ProxyRegistrationRequest.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ssoId = ssoIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId", "sso_id", reader)
                // sso_token is optional, so a JSON null and a missing key both leave it null
                // without an error.
                1 -> ssoToken = ssoTokenAdapter.fromJson(reader)
                2 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyRegistrationRequest(
            ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
            ssoToken = ssoToken,
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        ssoIdAdapter.toJson(writer, value.ssoId)
        // A null ssoToken is passed to the String adapter as null, and whether the key then
        // appears as a JSON null depends on the writer's serializeNulls setting.
        writer.name("sso_token")
        ssoTokenAdapter.toJson(writer, value.ssoToken)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
