/*
 * Reads and writes the schedule update response as JSON with Moshi, which loads this adapter by
 * name for the @JsonClass-annotated class. fromJson scans the object once, stores each known key
 * in a local and clears a bit in mask for each defaulted property found. It then calls the plain
 * constructor when all of them were present, and otherwise a reflected defaults constructor cached
 * in constructorRef. version, type and size must not be JSON null; such a null throws
 * JsonDataException, which parseErrorBody turns into a null result. toJson writes every key in a
 * fixed order.
 */
package com.pritelor.database.schedule

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleDatabaseService_ScheduleUpdateResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ScheduleDatabaseService.ScheduleUpdateResponse>() {

    private val options = JsonReader.Options.of(
        "msg", "version", "status", "type", "content", "size", "error_code",
    )

    private val stringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "msg")
    /**
     * A non-null string adapter shared by version and type, the two string properties that must
     * never hold null.
     */
    private val versionAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "version")
    private val longAdapter =
        moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "size")
    private val intAdapter =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "errorCode")

    @Volatile
    private var constructorRef: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse>? = null

    override fun fromJson(reader: JsonReader): ScheduleDatabaseService.ScheduleUpdateResponse {
        // The placeholder 0 keeps the primitive local initialised; when size is absent, the
        // defaults constructor ignores it because bit 0x20 stays set.
        var size: Long = 0L
        reader.beginObject()
        // A cleared bit marks a property read from JSON; set bits take the constructor default.
        var mask = -1
        var msg: String? = null
        var version: String? = null
        var status: String? = null
        var type: String? = null
        var content: String? = null
        var errorCode: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader)
                1 -> {
                    version = versionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("version", "version", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    status = stringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    type = versionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    content = stringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    // Rejects an explicit "size": null, since the property is a primitive long.
                    size = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("size", "size", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    errorCode = intAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // -127 is every bit set except 0x2 through 0x40. Example:
        // {"msg":"ok","type":"sqlite","version":"3.0","size":42,"content":"u"} clears 0x2, 0x8,
        // 0x10 and 0x20, leaving -59, so status and errorCode come from the constructor defaults.
        if (mask == -127) {
            // The casts cannot fail here, because both bits are cleared only after a non-null
            // value was stored.
            return ScheduleDatabaseService.ScheduleUpdateResponse(
                msg = msg,
                version = version as String,
                status = status,
                type = type as String,
                content = content,
                size = size,
                errorCode = errorCode,
            )
        }
        val constructor = constructorRef
            ?: ScheduleDatabaseService.ScheduleUpdateResponse::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // An absent version or type is passed as null here and replaced by the defaults "0.0" and
        // "nochange" because its bit is still set; the trailing null fills the marker parameter.
        return constructor.newInstance(msg, version, status, type, content, size, errorCode, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: ScheduleDatabaseService.ScheduleUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("version")
        versionAdapter.toJson(writer, value.version)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("type")
        versionAdapter.toJson(writer, value.type)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("size")
        longAdapter.toJson(writer, value.size)
        writer.name("error_code")
        intAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(ScheduleDatabaseService.ScheduleUpdateResponse)"
}
