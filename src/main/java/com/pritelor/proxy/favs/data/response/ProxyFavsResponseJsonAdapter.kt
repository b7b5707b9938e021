/*
 * Converts ProxyFavsResponse to and from a JSON object with Moshi. Reading loops over the object's
 * keys, sends each known one through its adapter into a nullable local, and skips unknown ones.
 * The object is built only after the closing brace. msg and data must be present and non-null or
 * reading throws, while error_code may be absent or null and then stays null.
 */
package com.pritelor.proxy.favs.data.response

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.pritelor.proxy.favs.data.ProxyFavsItem

class ProxyFavsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsResponse>() {
    /**
     * selectName returns the index into this list, so 0, 1 and 2 in fromJson mean msg, data and
     * error_code, in that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data",
        "error_code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "msg")
    private val favsListAdapter: JsonAdapter<List<ProxyFavsItem>> = moshi.adapter<List<ProxyFavsItem>>(Types.newParameterizedType(List::class.java,
        ProxyFavsItem::class.java), emptySet(), "favsList")
    /**
     * Int::class.javaObjectType asks Moshi for the boxed Integer adapter, which accepts null, so a
     * JSON null maps to a null errorCode.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "errorCode")

    override fun fromJson(reader: JsonReader): ProxyFavsResponse {
        var msg: String? = null
        var favsList: List<ProxyFavsItem>? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
                1 -> favsList = favsListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favsList", "data", reader)
                2 -> errorCode = intAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyFavsResponse(
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            favsList = favsList ?: throw Util.missingProperty("favsList", "data", reader),
            errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, response: ProxyFavsResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, response.msg)
        writer.name("data")
        favsListAdapter.toJson(writer, response.favsList)
        writer.name("error_code")
        // A null errorCode goes through the null-accepting boxed adapter here rather than
        // throwing.
        intAdapter.toJson(writer, response.errorCode)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("ProxyFavsResponse").append(')')
        }
}
