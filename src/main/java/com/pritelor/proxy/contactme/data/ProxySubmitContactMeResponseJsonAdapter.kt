/*
 * Parses and writes ProxySubmitContactMeResponse, whose "msg" and "data" keys are both required.
 * fromJson loops over the names, stores each value in a nullable local, and after endObject throws
 * for any key that never came. toJson emits msg and then data, handing the nested block to the
 * adapter Moshi provides for ProxyResponseData.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySubmitContactMeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySubmitContactMeResponse>() {
    /**
     * Index 0 is "msg" and 1 is "data", matching the when branches. Any other key, such as a stray
     * "code", gives -1 and is skipped.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("msg", "data")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "requestSuccess")

    private val dataAdapter: JsonAdapter<ProxySubmitContactMeResponse.ProxyResponseData> =
        moshi.adapter(ProxySubmitContactMeResponse.ProxyResponseData::class.java, emptySet(), "data")

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ProxySubmitContactMeResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxySubmitContactMeResponse {
        var requestSuccess: String? = null
        var data: ProxySubmitContactMeResponse.ProxyResponseData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here fails immediately, so {"msg":null,...} never reaches the
                    // final check.
                    requestSuccess = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestSuccess", "msg", reader)
                }
                1 -> {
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
        // Missing keys throw missingProperty, which is given both the property name and the JSON
        // name, for example requestSuccess and msg.
        return ProxySubmitContactMeResponse(
            requestSuccess = requestSuccess ?: throw Util.missingProperty("requestSuccess", "msg", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxySubmitContactMeResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.requestSuccess)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
