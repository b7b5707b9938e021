/*
 * Converts JSON objects to and from ProxyMeetingResponse.Data.Meeting.DataExtension using Moshi.
 * Only key is required. The four other fields each clear a mask bit when present, so any field
 * left out takes its Kotlin default. When all four are present the constructor is called directly.
 * Otherwise the synthetic defaults constructor is found once, cached in constructorRef, and
 * invoked reflectively.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyMeetingResponse_Data_Meeting_DataExtensionJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting.DataExtension>() {
  /**
   * Indices 0 to 4 returned by selectName follow this order, and picture_url maps to the
   * pictureUrl property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value",
      "title", "subtitle", "picture_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "key")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "value")

  @Volatile
  private var constructorRef:
      Constructor<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.DataExtension {
    var key: String? = null

    var value_: String? = null

    var title: String? = null

    var subtitle: String? = null

    var pictureUrl: String? = null

    // Bits 1 to 4 stand for value, title, subtitle and pictureUrl. Bit 0, for key, is never
    // cleared because key has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          value_ = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even for a JSON null, so an explicit null overrides the default
          // value.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subtitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pictureUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared. For example, with only key and title present,
    // mask0 is 0xfffffffb, which does not match, so the reflective path is taken.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProxyMeetingResponse.Data.Meeting.DataExtension(
          key = key ?: throw Util.missingProperty("key", "key", reader),
          value = value_,
          title = title,
          subtitle = subtitle,
          pictureUrl = pictureUrl
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProxyMeetingResponse.Data.Meeting.DataExtension::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The mask's still-set bits tell the synthetic constructor which of the four optional
      // parameters to default. In the key-and-title example, value, subtitle and pictureUrl get
      // defaults.
      return localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          value_,
          title,
          subtitle,
          pictureUrl,
          mask0,
          null
      )
    }
  }

  override
      fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting.DataExtension?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five properties are always written. How nulls show up depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value_.value)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value_.subtitle)
    writer.name("picture_url")
    nullableStringAdapter.toJson(writer, value_.pictureUrl)
    writer.endObject()
  }

  /**
   * The capacity 69 is 21 characters of prefix, plus 47 for the type name, plus 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(69) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.DataExtension")
      append(')')
  }
}
