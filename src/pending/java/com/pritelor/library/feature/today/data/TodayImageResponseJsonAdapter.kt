package com.pritelor.library.feature.today.data

import bo.h_2
import bo.m_2
import bo.r_2
import bo.u_2
import co.b_2

class TodayImageResponseJsonAdapter(
    moshi: u_2
) : h_2<TodayImageResponse>() {
    private val options: m_2.b_2 = m_2.b_2.a("msg", "data")

    private val stringAdapter: h_2<String> =
            moshi.f(String::class.java, emptySet(), "msg")

    private val dataAdapter: h_2<TodayImageResponse.Data> =
            moshi.f(TodayImageResponse.Data::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(TodayImageResponse)"

    override fun b(reader: m_2): TodayImageResponse {
        var msg: String? = null
        var data_: TodayImageResponse.Data? = null
        reader.c()
        while (reader.m()) {
            when (reader.filter(options)) {
                0 -> msg = stringAdapter.b(reader) ?: throw b_2.u("msg", "msg",
                        reader)
                // The error names the Kotlin property data_ and the JSON key data.
                1 -> data_ = dataAdapter.b(reader) ?: throw b_2.u("data_",
                        "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.U()
                    // Unknown keys such as extra metadata are skipped along with their values.
                    reader.g0()
                }
            }
        }
        reader.j()
        return TodayImageResponse(
                msg = msg ?: throw b_2.m("msg", "msg", reader),
                data = data_ ?: throw b_2.m("data_", "data", reader)
        )
    }

    override fun i(writer: r_2, value_: TodayImageResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.r("msg")
        stringAdapter.i(writer, value_.msg)
        writer.r("data")
        dataAdapter.i(writer, value_.data)
        writer.k()
    }
}
