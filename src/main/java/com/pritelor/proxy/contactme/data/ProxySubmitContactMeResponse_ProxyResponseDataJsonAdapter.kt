/*
 * Maps a ProxyResponseData to and from a JSON object with the keys message, status, start_time and
 * end_time through Moshi. fromJson walks the object once, matching each key by its index in
 * options, then builds the data class. It fails if message or status is null or absent, while the
 * two times stay optional. toJson writes all four keys back in that fixed order, reusing one
 * String adapter for message and status and another for both times.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class ProxySubmitContactMeResponse_ProxyResponseDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySubmitContactMeResponse.ProxyResponseData>() {

    /**
     * The index of each name here is what selectName returns, so this order must match the when
     * branches in fromJson: 0 message, 1 status, 2 start_time, 3 end_time.
     */
    private val options : JsonReader.Options = JsonReader.Options.of("message", "status", "start_time", "end_time")

    private val messageAdapter : JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    private val startTimeAdapter : JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "startTime")

    override fun fromJson(reader: JsonReader): ProxySubmitContactMeResponse.ProxyResponseData {
        var message : String? = null
        var contactMeStatus : String? = null
        var startTime : String? = null
        var endTime : String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1, and a key repeated in the input overwrites the value read
            // earlier.
            when (reader.selectName(options)) {
                (0) -> message = messageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("message", "message", reader)
                (1) -> contactMeStatus = messageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contactMeStatus", "status", reader)
                (2) -> startTime = startTimeAdapter.fromJson(reader)
                (3) -> endTime = startTimeAdapter.fromJson(reader)
                (-1) -> {
                    // Skipping both name and value keeps the reader in step for the next key, so
                    // extra fields in the input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local null, which for message or status ends in
        // missingProperty here, while an explicit JSON null was already rejected inside the loop.
        return ProxySubmitContactMeResponse.ProxyResponseData(
            message = message ?: throw Util.missingProperty("message", "message", reader),
            contactMeStatus = contactMeStatus ?: throw Util.missingProperty("contactMeStatus", "status", reader),
            startTime = startTime,
            endTime = endTime
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, data: ProxySubmitContactMeResponse.ProxyResponseData?) {
        if (data == null) {
            // A null value is refused, so callers who need null output must wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        messageAdapter.toJson(writer, data.message)
        writer.name("status")
        messageAdapter.toJson(writer, data.contactMeStatus)
        writer.name("start_time")
        startTimeAdapter.toJson(writer, data.startTime)
        writer.name("end_time")
        startTimeAdapter.toJson(writer, data.endTime)
        writer.endObject()
    }

    /**
     * to-string function
     */
    override fun toString(): String {
        return StringBuilder(68).append("GeneratedJsonAdapter(")
                .append("ProxySubmitContactMeResponse.ProxyResponseData")
                .append(')')
                .toString()
    }


}
