/*
 * Converts ImageAsset to and from a JSON object with the keys url, width and height. Reading
 * matches each name against a prebuilt options table by index and skips unknown names. Values go
 * into nullable locals, and the asset is built only after the object closes, so the order of keys
 * does not matter. Writing emits the three keys in a fixed order.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageAssetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageAsset>() {
    /**
     * The index in this list is what selectName returns: 0 for url, 1 for width, 2 for height, and
     * -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "url")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "width")

    override fun toString(): String = "GeneratedJsonAdapter(ImageAsset)"

    override fun fromJson(reader: JsonReader): ImageAsset {
        var url: String? = null
        var width: Int? = null
        var height: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a null value fails here with unexpectedNull; a key
                // that is absent fails later with missingProperty.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                1 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)
                2 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value wins, because each case overwrites its local.
        return ImageAsset(
                url = url ?: throw Util.missingProperty("url", "url", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ImageAsset?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.endObject()
    }
}
