/*
 * Converts ProxyRegistrationDropSwapRequest to and from JSON without reflection. fromJson reads
 * keys in any order into local holders and passes the nested data object to the Data adapter,
 * which in turn uses the Item adapter. Required fields are checked after the object closes. toJson
 * writes the three keys in a fixed order. The child adapters are looked up from the Moshi instance
 * once, at construction.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reflectionless adapter for [ProxyRegistrationDropSwapRequest].
 */
class ProxyRegistrationDropSwapRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest>() {
    /**
     * Positions here are the indices selectName returns below (0 sso_id, 1 sso_token, 2 data), so
     * reordering this list without also changing the when branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")

    private val ssoIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ssoId")

    private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ssoToken")

    private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapRequest.Data> = moshi.adapter(ProxyRegistrationDropSwapRequest.Data::class.java, emptySet(), "data")

    override fun toString(): String {
        // Capacity 54 is the exact output length: 21 for the prefix, 32 for the class name and 1
        // for the parenthesis.
        val sb = StringBuilder(54)
        sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest").append(')')
        
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest {
        var ssoId: String? = null
        var ssoToken: String? = null
        var data_: ProxyRegistrationDropSwapRequest.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here at once, while an absent key
                // is caught only after endObject. A repeated key overwrites the earlier value.
                0 -> ssoId = ssoIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId", "sso_id", reader)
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
        return ProxyRegistrationDropSwapRequest(
            ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
            ssoToken = ssoToken,
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        ssoIdAdapter.toJson(writer, value.ssoId)
        writer.name("sso_token")
        ssoTokenAdapter.toJson(writer, value.ssoToken)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
