/*
 * Reads and writes ClusterEvent as a JSON object with Moshi, mapping 26 snake_case keys to
 * constructor arguments. fromJson walks the object once, storing each recognised value in a local
 * and clearing one bit of an Int mask for every property that has a default. After the object
 * ends, the mask decides how the event is built: if every defaultable property was seen, the
 * primary constructor is called; otherwise Kotlin's synthetic defaults constructor is found by
 * reflection, cached in constructorRef and called with the mask. toJson writes all 26 keys back in
 * a fixed order.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.ZoneId
import java.time.ZonedDateTime

class ClusterEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClusterEvent>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering or
     * inserting names shifts every branch of the when and every mask bit with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "title", "start_date_tz", "end_date_tz", "tz", "city", "country", "gps_lat", "gps_lng",
        "image_url", "thumb_image", "background_image_url", "description", "website", "venue",
        "active", "original_id", "original_code", "registration_url", "password_reset_page_url",
        "login_required", "magic_link_enabled", "extra", "private_code", "private_codes",
        "min_android_build_version")

    /**
     * This is the same String type as stringAdapter but is only used for id, the one string whose
     * null result is turned into an error; the last argument only names the property.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "title")

    /**
     * All adapters are resolved here, while the class is constructed, so the Moshi instance must
     * already be able to supply adapters for ZonedDateTime and ZoneId or constructing this adapter
     * throws.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "start_date_tz")

    private val zoneIdAdapter: JsonAdapter<ZoneId> = moshi.adapter(ZoneId::class.java,
        emptySet(), "tz")

    /**
     * The boxed Double type lets gps_lat and gps_lng hold null; the same adapter serves both.
     */
    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "gps_lat")

    /**
     * A primitive int adapter, shared by active, login_required and magic_link_enabled.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "active")

    private val extraAdapter: JsonAdapter<ClusterEvent.Extra> =
        moshi.adapter(ClusterEvent.Extra::class.java, emptySet(), "extra")

    /**
     * Elements are read as nullable strings; nulls are dropped before the list reaches
     * ClusterEvent.
     */
    private val privateCodesAdapter: JsonAdapter<List<String?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "private_codes")

    /**
     * Caches the reflective defaults constructor after its first lookup, so later calls on the
     * slow path skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<ClusterEvent>? = null
    /**
     * Throws if id, start_date_tz, end_date_tz or tz is absent or null; every other key may be
     * missing. If a key appears twice, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): ClusterEvent {
        var id: String? = null
        var title: String? = null
        var startDateTz: ZonedDateTime? = null
        var endDateTz: ZonedDateTime? = null
        var tz: ZoneId? = null
        var city: String? = null
        var country: String? = null
        var gpsLat: Double? = null
        var gpsLng: Double? = null
        var image_url: String? = null
        var thumb_image: String? = null
        var background_image_url: String? = null
        var description: String? = null
        var website: String? = null
        var venue: String? = null
        // The Int fields start at 0 rather than null so newInstance can unbox them into int
        // parameters. When a key is absent its bit stays set, and the synthetic constructor then
        // uses the declared default in place of the 0.
        var active: Int? = 0
        var original_id: String? = null
        var original_code: String? = null
        var registration_url: String? = null
        var password_reset_page_url: String? = null
        var login_required: Int? = 0
        var magic_link_enabled: Int? = 0
        var extra: ClusterEvent.Extra? = null
        var private_code: String? = null

        var private_codes: List<String?>? = null
        var min_android_build_version: String? = null
        // A cleared bit marks a defaultable property that was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Bit n of the mask belongs to the property at options index n, e.g. city is index 5
            // and clears 0x20.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Unknown keys are consumed with their whole value, nested objects and arrays
                    // included, so the reader stays in step for the next name.
                    reader.skipValue()
                }
                0 -> {
                    // The four required properties (indices 0, 2, 3, 4) never touch the mask, so
                    // their bits stay set.
                    id = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so "title": null yields
                    // a null title rather than the constructor default.
                    mask = mask and 0x00000002.inv()
                }
                2 -> startDateTz = zonedDateTimeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "start_date_tz",
                        "start_date_tz",
                        reader
                    )
                3 -> endDateTz = zonedDateTimeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("end_date_tz", "end_date_tz", reader)
                4 -> tz = zoneIdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tz", "tz", reader)
                5 -> {
                    city = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    country = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000040.inv()
                }
                7 -> {
                    gpsLat = doubleAdapter.fromJson(reader)
                    mask = mask and 0x00000080.inv()
                }
                8 -> {
                    gpsLng = doubleAdapter.fromJson(reader)
                    mask = mask and 0x00000100.inv()
                }
                9 -> {
                    image_url = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000200.inv()
                }
                10 -> {
                    thumb_image = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000400.inv()
                }
                11 -> {
                    background_image_url = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000800.inv()
                }
                12 -> {
                    description = stringAdapter.fromJson(reader)
                    mask = mask and 0x00001000.inv()
                }
                13 -> {
                    website = stringAdapter.fromJson(reader)
                    mask = mask and 0x00002000.inv()
                }
                14 -> {
                    venue = stringAdapter.fromJson(reader)
                    mask = mask and 0x00004000.inv()
                }
                15 -> {
                    // A JSON null for active is rejected rather than stored.
                    active = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "active",
                            "active",
                            reader
                        )
                    // 0xffff7fff is 0x00008000.inv(): it clears bit 15 for active. From here on,
                    // the masks are written directly in that inverted form.
                    mask = mask and 0xffff7fff.toInt()
                }
                16 -> {
                    original_id = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }
                17 -> {
                    original_code = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffdffff.toInt()
                }
                18 -> {
                    registration_url = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffbffff.toInt()
                }
                19 -> {
                    password_reset_page_url = stringAdapter.fromJson(reader)
                    mask = mask and 0xfff7ffff.toInt()
                }
                20 -> {
                    login_required = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "login_required",
                            "login_required",
                            reader
                        )
                    mask = mask and 0xffefffff.toInt()
                }
                21 -> {
                    magic_link_enabled = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "magic_link_enabled",
                            "magic_link_enabled",
                            reader
                        )
                    mask = mask and 0xffdfffff.toInt()
                }
                22 -> {
                    extra = extraAdapter.fromJson(reader)
                    mask = mask and 0xffbfffff.toInt()
                }
                23 -> {
                    private_code = stringAdapter.fromJson(reader)
                    mask = mask and 0xff7fffff.toInt()
                }
                24 -> {
                    // The list keeps any null elements until construction, where filterNotNull
                    // removes them, e.g. ["a", null] becomes ["a"].
                    private_codes = privateCodesAdapter.fromJson(reader)
                    mask = mask and 0xfeffffff.toInt()
                }
                25 -> {
                    min_android_build_version = stringAdapter.fromJson(reader)
                    mask = mask and 0xfdffffff.toInt()
                }
            }
        }
        reader.endObject()
        // Every defaultable property was present, so the primary constructor can be used directly
        if (mask == 0xfc00001d.toInt()) {
            // 0xfc00001d is -1 with bits 1 and 5 through 25 cleared, leaving only the four
            // required bits and the unused top six set. Required values are still checked here, so
            // a missing id throws missingProperty on this path as well.
            return ClusterEvent(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title,
                start_date_tz = startDateTz ?: throw Util.missingProperty(
                    "start_date_tz", "start_date_tz", reader),
                end_date_tz = endDateTz ?: throw Util.missingProperty(
                    "end_date_tz", "end_date_tz", reader),
                tz = tz ?: throw Util.missingProperty("tz", "tz", reader),
                city = city,
                country = country,
                gps_lat = gpsLat,
                gps_lng = gpsLng,
                image_url = image_url,
                thumb_image = thumb_image,
                background_image_url = background_image_url,
                description = description,
                website = website,
                venue = venue,
                active = active!!,
                original_id = original_id,
                original_code = original_code,
                registration_url = registration_url,
                password_reset_page_url = password_reset_page_url,
                login_required = login_required!!,
                magic_link_enabled = magic_link_enabled!!,
                extra = extra,
                private_code = private_code,
                private_codes = private_codes?.filterNotNull(),
                min_android_build_version = min_android_build_version
            )
        }
        // The volatile field is read once into a local, so the null check and the call below use
        // the same value.
        var constructorRef = this.constructorRef
        if (constructorRef == null) {
            // The argument types must match ClusterEvent's primary constructor in order, followed
            // by an int mask and the DefaultConstructorMarker. Adding, removing or retyping a
            // property without updating this list makes the lookup throw NoSuchMethodException.
            constructorRef =
                ClusterEvent::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, ZonedDateTime::class.java, ZonedDateTime::class.java,
                    ZoneId::class.java, String::class.java, String::class.java,
                    Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    ClusterEvent.Extra::class.java, String::class.java, List::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            // Two threads may both look the constructor up before either stores it; each result
            // refers to the same constructor.
            this.constructorRef = constructorRef
        }

        // Each set bit in mask tells the synthetic constructor to replace that argument with its
        // default. For example, JSON holding only id, title, the two dates and tz leaves mask at
        // 0xfffffffd, so city, active and every later property get their defaults. The trailing
        // null fills the marker parameter.
        return constructorRef.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title,
            startDateTz ?: throw Util.missingProperty(
                "start_date_tz", "start_date_tz", reader),
            endDateTz ?: throw Util.missingProperty(
                "end_date_tz", "end_date_tz", reader),
            tz ?: throw Util.missingProperty("tz", "tz", reader),
            city,
            country,
            gpsLat,
            gpsLng,
            image_url,
            thumb_image,
            background_image_url,
            description,
            website,
            venue,
            active,
            original_id,
            original_code,
            registration_url,
            password_reset_page_url,
            login_required,
            magic_link_enabled,
            extra,
            private_code,
            private_codes?.filterNotNull(),
            min_android_build_version,
            mask,
            null
        )
    }

    /**
     * Every key is written, even when its value is null; whether a null is emitted as JSON null
     * depends on the writer's serializeNulls setting. A null event is rejected outright, so
     * nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ClusterEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("start_date_tz")
        zonedDateTimeAdapter.toJson(writer, value_.start_date_tz)
        writer.name("end_date_tz")
        zonedDateTimeAdapter.toJson(writer, value_.end_date_tz)
        writer.name("tz")
        zoneIdAdapter.toJson(writer, value_.tz)
        writer.name("city")
        stringAdapter.toJson(writer, value_.city)
        writer.name("country")
        stringAdapter.toJson(writer, value_.country)
        writer.name("gps_lat")
        doubleAdapter.toJson(writer, value_.gps_lat)
        writer.name("gps_lng")
        doubleAdapter.toJson(writer, value_.gps_lng)
        writer.name("image_url")
        stringAdapter.toJson(writer, value_.image_url)
        writer.name("thumb_image")
        stringAdapter.toJson(writer, value_.thumb_image)
        writer.name("background_image_url")
        stringAdapter.toJson(writer, value_.background_image_url)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("website")
        stringAdapter.toJson(writer, value_.website)
        writer.name("venue")
        stringAdapter.toJson(writer, value_.venue)
        writer.name("active")
        intAdapter.toJson(writer, value_.active)
        writer.name("original_id")
        stringAdapter.toJson(writer, value_.original_id)
        writer.name("original_code")
        stringAdapter.toJson(writer, value_.original_code)
        writer.name("registration_url")
        stringAdapter.toJson(writer, value_.registration_url)
        writer.name("password_reset_page_url")
        stringAdapter.toJson(writer, value_.password_reset_page_url)
        writer.name("login_required")
        intAdapter.toJson(writer, value_.login_required)
        writer.name("magic_link_enabled")
        intAdapter.toJson(writer, value_.magic_link_enabled)
        writer.name("extra")
        extraAdapter.toJson(writer, value_.extra)
        writer.name("private_code")
        stringAdapter.toJson(writer, value_.private_code)
        writer.name("private_codes")
        privateCodesAdapter.toJson(writer, value_.private_codes)
        writer.name("min_android_build_version")
        stringAdapter.toJson(writer, value_.min_android_build_version)
        writer.endObject()
    }

    /**
     * 34 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 12 for
     * "ClusterEvent" and 1 for ")".
     */
    override fun toString(): String {
        return (34).let { capacity ->
            StringBuilder(capacity).run {
                append("GeneratedJsonAdapter(").append("ClusterEvent").append(')')
                toString()
            }
        }
    }
}
