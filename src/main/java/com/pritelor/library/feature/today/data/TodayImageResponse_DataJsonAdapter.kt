/*
 * Converts TodayImageResponse.Data to and from JSON with four optional list keys. Reading records
 * in a bitmask which keys appeared. When all four appear, it calls the primary constructor
 * directly. Otherwise it calls Kotlin's synthetic defaults constructor and passes the mask, so
 * absent fields take their declared defaults. That constructor is found by reflection once and
 * then cached. Writing emits every key, whatever each list holds.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TodayImageResponse_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TodayImageResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("morning", "afternoon", "evening",
            "all")

    /**
     * One adapter serves all four keys because they share the type List<ImageAsset>. Its result is
     * stored without a null check, unlike the required fields in the other adapters.
     */
    private val nullableListOfImageAssetAdapter: JsonAdapter<List<ImageAsset>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ImageAsset::class.java),
            emptySet(), "morning")

    /**
     * Volatile, so a constructor cached by one thread is visible to others; if two threads race,
     * the constructor is only looked up twice.
     */
    @Volatile
    private var constructorRef: Constructor<TodayImageResponse.Data>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TodayImageResponse.Data)"

    override fun fromJson(reader: JsonReader): TodayImageResponse.Data {
        var morning: List<ImageAsset>? = null
        var afternoon: List<ImageAsset>? = null
        var evening: List<ImageAsset>? = null
        var all: List<ImageAsset>? = null
        // Each property read clears its bit; bits still set take the constructor defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    morning = nullableListOfImageAssetAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    afternoon = nullableListOfImageAssetAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    evening = nullableListOfImageAssetAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    all = nullableListOfImageAssetAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all four keys clears bits 1, 2, 4 and 8 from -1 (all bits set), which leaves
        // -16. For example, if only morning and all appear, mask0 is -1 and not 9, which is -10.
        // Bits 2 and 4 stay set, so afternoon and evening get their defaults.
        if (mask0 == -16) {
            return TodayImageResponse.Data(
                    morning = morning,
                    afternoon = afternoon,
                    evening = evening,
                    all = all
            )
        }
        val localConstructor: Constructor<TodayImageResponse.Data> = this.constructorRef
                ?: TodayImageResponse.Data::class.java.getDeclaredConstructor(List::class.java,
                        List::class.java, List::class.java, List::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the DefaultConstructorMarker parameter.
        return localConstructor.newInstance(morning, afternoon, evening, all, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: TodayImageResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("morning")
        nullableListOfImageAssetAdapter.toJson(writer, value_.morning)
        writer.name("afternoon")
        nullableListOfImageAssetAdapter.toJson(writer, value_.afternoon)
        writer.name("evening")
        nullableListOfImageAssetAdapter.toJson(writer, value_.evening)
        writer.name("all")
        nullableListOfImageAssetAdapter.toJson(writer, value_.all)
        writer.endObject()
    }
}
