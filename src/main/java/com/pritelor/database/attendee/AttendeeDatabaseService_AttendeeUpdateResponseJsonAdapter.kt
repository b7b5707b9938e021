/*
 * Converts the attendee update response to and from JSON with Moshi. fromJson walks the object
 * once, matching each key against a fixed option table and recording in a bit mask which defaulted
 * properties appeared. It then builds the object either through the plain constructor or, when
 * some were absent, through a reflected defaults constructor cached in constructorRef. toJson
 * writes all six keys in a fixed order. Unknown keys are skipped, and every property is read
 * through a nullable adapter, so a JSON null is accepted for any of them.
 */
package com.pritelor.database.attendee

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttendeeDatabaseService_AttendeeUpdateResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AttendeeDatabaseService.AttendeeUpdateResponse>() {

    /**
     * The index of each name here is what selectName returns, so the when branches in fromJson
     * depend on this order; inserting a name shifts every later case.
     */
    private val options =
        JsonReader.Options.of("msg", "version", "content", "size", "schema_version", "error_code")

    private val stringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "msg")
    private val longAdapter =
        moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "size")
    private val intAdapter =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "errorCode")

    /**
     * Looked up once by reflection and then reused; volatile so that a constructor cached by one
     * thread is seen by the others, and concurrent first lookups only repeat the same work.
     */
    @Volatile
    private var constructorRef: Constructor<AttendeeDatabaseService.AttendeeUpdateResponse>? = null

    override fun fromJson(reader: JsonReader): AttendeeDatabaseService.AttendeeUpdateResponse {
        var msg: String? = null
        var version: String? = null
        var content: String? = null
        var size: Long? = null
        var schemaVersion: String? = null
        var errorCode: Int? = null
        // A cleared bit marks a property read from JSON; set bits take the constructor default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // msg clears no bit, so its presence never affects which constructor is chosen.
                0 -> msg = stringAdapter.fromJson(reader)
                1 -> {
                    version = stringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    content = stringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    size = longAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    schemaVersion = stringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    errorCode = intAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // -63 is every bit set except 0x2 through 0x20, which happens only when all five defaulted
        // keys were present. For example, a body with only msg and version leaves mask at -3 and
        // falls through to the defaults constructor.
        if (mask == -63) {
            return AttendeeDatabaseService.AttendeeUpdateResponse(msg, version, content, size, schemaVersion, errorCode)
        }
        val constructor = constructorRef
            ?: AttendeeDatabaseService.AttendeeUpdateResponse::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // The mask tells the constructor which arguments to replace with their defaults; the
        // trailing null fills the marker parameter that distinguishes this constructor's
        // signature.
        return constructor.newInstance(msg, version, content, size, schemaVersion, errorCode, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: AttendeeDatabaseService.AttendeeUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("size")
        longAdapter.toJson(writer, value.size)
        writer.name("schema_version")
        stringAdapter.toJson(writer, value.schemaVersion)
        writer.name("error_code")
        intAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(AttendeeDatabaseService.AttendeeUpdateResponse)"
}
