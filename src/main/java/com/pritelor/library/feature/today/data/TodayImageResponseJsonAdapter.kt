/*
 * Converts TodayImageResponse to and from JSON with the keys msg and data, and hands the nested
 * data object to the adapter Moshi supplies for Data. Reading collects both fields in any order,
 * skips unknown keys and builds the response after the object ends. Writing emits msg and then
 * data.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TodayImageResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TodayImageResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * The adapter comes from moshi, so nested Data parsing follows whichever adapter Moshi holds
     * for that class.
     */
    private val dataAdapter: JsonAdapter<TodayImageResponse.Data> =
            moshi.adapter(TodayImageResponse.Data::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(TodayImageResponse)"

    override fun fromJson(reader: JsonReader): TodayImageResponse {
        var msg: String? = null
        var data_: TodayImageResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                        reader)
                // The error names the property data_, while the JSON name is data. Because data
                // has no default, both a null value and a missing key abort parsing.
                1 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                        "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TodayImageResponse(
                msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
                data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TodayImageResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
