package com.pritelor.library.feature.today.data

import bo.h_2
import bo.m_2
import bo.r_2
import bo.u_2
import co.b_2

class ImageAssetJsonAdapter(
    moshi: u_2
) : h_2<ImageAsset>() {
    private val options: m_2.b_2 = m_2.b_2.a("url", "width", "height")

    private val stringAdapter: h_2<String> =
            moshi.f(String::class.java, emptySet(), "url")

    private val intAdapter: h_2<Int> =
            moshi.f(Int::class.java, emptySet(), "width")

    override fun toString(): String = "GeneratedJsonAdapter(ImageAsset)"

    override fun b(reader: m_2): ImageAsset {
        var url: String? = null
        var width: Int? = null
        var height: Int? = null
        reader.c()
        while (reader.m()) {
            // Option indexes follow the order of the names in options: 0 is url, 1 is width, 2 is
            // height.
            when (reader.filter(options)) {
                // An explicit JSON null for a required field throws here rather than leaving the
                // local variable null.
                0 -> url = stringAdapter.b(reader) ?: throw b_2.u("url", "url",
                        reader)
                1 -> width = intAdapter.b(reader) ?: throw b_2.u("width",
                        "width", reader)
                2 -> height = intAdapter.b(reader) ?: throw b_2.u("height",
                        "height", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.U()
                    // Unknown keys are skipped with their values, so extra server fields do not
                    // fail parsing.
                    reader.g0()
                }
            }
        }
        reader.j()
        // A field that never appeared is still null here and throws as missing.
        return ImageAsset(
                url = url ?: throw b_2.m("url", "url", reader),
                width = width ?: throw b_2.m("width", "width", reader),
                height = height ?: throw b_2.m("height", "height", reader)
        )
    }

    override fun i(writer: r_2, value_: ImageAsset?) {
        if (value_ == null) {
            // This adapter never writes null; nullable values need the wrapping the message names.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.r("url")
        stringAdapter.i(writer, value_.url)
        writer.r("width")
        intAdapter.i(writer, value_.width)
        writer.r("height")
        intAdapter.i(writer, value_.height)
        writer.k()
    }
}
