/*
 * Converts ProxyFavsRequestBody to and from a JSON object with Moshi, using one shared string
 * adapter for both sso fields and a list adapter for the data array. Reading puts each known field
 * into a nullable local and skips unknown keys. It builds the object only after the closing brace,
 * so a missing or null field throws instead of producing a partial value. Writing emits the three
 * keys in a fixed order.
 */
package com.pritelor.proxy.favs.data.request

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.pritelor.proxy.favs.data.ProxyFavsItem

class ProxyFavsRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsRequestBody>() {
    /**
     * selectName returns the index into this list, so 0, 1 and 2 in fromJson mean sso_id,
     * sso_token and data, and reordering these strings would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "ssoId")
    private val favsListAdapter: JsonAdapter<List<ProxyFavsItem>> = moshi.adapter<List<ProxyFavsItem>>(Types.newParameterizedType(List::class.java,
        ProxyFavsItem::class.java), emptySet(), "favsList")
    
    override fun fromJson(reader: JsonReader): ProxyFavsRequestBody {
        var ssoId: String? = null
        var ssoToken: String? = null
        var favsList: List<ProxyFavsItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ssoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId", "sso_id", reader)
                1 -> ssoToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoToken", "sso_token", reader)
                2 -> favsList = favsListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favsList", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed, because skipping only the name would leave its value
                    // to be read as the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value, and a key never seen throws
        // missingProperty here.
        return ProxyFavsRequestBody(
            ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
            ssoToken = ssoToken ?: throw Util.missingProperty("ssoToken", "sso_token", reader),
            favsList = favsList ?: throw Util.missingProperty("favsList", "data", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, body: ProxyFavsRequestBody?) {
        if (body == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        stringAdapter.toJson(writer, body.ssoId)
        writer.name("sso_token")
        stringAdapter.toJson(writer, body.ssoToken)
        writer.name("data")
        favsListAdapter.toJson(writer, body.favsList)
        writer.endObject()
    }
    
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("ProxyFavsRequestBody").append(')')
        }
}
