package com.pritelor.library.feature.today.data

import bo.h_2
import bo.m_2
import bo.r_2
import bo.u_2
import bo.x_2
import co.b_2
import java.lang.reflect.Constructor

class TodayImageResponse_DataJsonAdapter(
    moshi: u_2
) : h_2<TodayImageResponse.Data>() {
    private val options: m_2.b_2 = m_2.b_2.a("morning", "afternoon", "evening",
            "all")

    private val nullableListOfImageAssetAdapter: h_2<List<ImageAsset>?> =
            moshi.f(x_2.j(List::class.java, ImageAsset::class.java),
            emptySet(), "morning")

    @Volatile
    private var constructorRef: Constructor<TodayImageResponse.Data>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TodayImageResponse.Data)"

    override fun b(reader: m_2): TodayImageResponse.Data {
        var morning: List<ImageAsset>? = null
        var afternoon: List<ImageAsset>? = null
        var evening: List<ImageAsset>? = null
        var all: List<ImageAsset>? = null
        // Each property read clears its bit; bits still set take the constructor defaults.
        var mask0 = -1
        reader.c()
        while (reader.m()) {
            when (reader.filter(options)) {
                0 -> {
                    // Explicit null is accepted here, unlike the required fields of the other
                    // adapters.
                    morning = nullableListOfImageAssetAdapter.b(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    afternoon = nullableListOfImageAssetAdapter.b(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    evening = nullableListOfImageAssetAdapter.b(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    all = nullableListOfImageAssetAdapter.b(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.U()
                    reader.g0()
                }
            }
        }
        reader.j()
        // -16 means all four low bits were cleared, so every property was read and the plain
        // constructor suffices. With only morning and all read, mask0 is -1 and not 1 and not 8,
        // which is -10, so the default path is taken.
        if (mask0 == -16) {
            return TodayImageResponse.Data(
                    morning = morning,
                    afternoon = afternoon,
                    evening = evening,
                    all = all
            )
        }
        // The reflective constructor is looked up once and cached; concurrent first calls may each
        // look it up, which only repeats the same result.
        val localConstructor: Constructor<TodayImageResponse.Data> = this.constructorRef
                ?: TodayImageResponse.Data::class.java.getDeclaredConstructor(List::class.java,
                        List::class.java, List::class.java, List::class.java, Int::class.java,
                        b_2.c).also { this.constructorRef = it }
        // The trailing mask and null marker let the defaulting constructor fill in every property
        // whose bit is still set.
        return localConstructor.newInstance(morning, afternoon, evening, all, mask0, null)
    }

    override fun i(writer: r_2, value_: TodayImageResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.r("morning")
        // Null lists are written through the list adapter rather than omitted, so the key is
        // always present.
        nullableListOfImageAssetAdapter.i(writer, value_.morning)
        writer.r("afternoon")
        nullableListOfImageAssetAdapter.i(writer, value_.afternoon)
        writer.r("evening")
        nullableListOfImageAssetAdapter.i(writer, value_.evening)
        writer.r("all")
        nullableListOfImageAssetAdapter.i(writer, value_.all)
        writer.k()
    }
}
