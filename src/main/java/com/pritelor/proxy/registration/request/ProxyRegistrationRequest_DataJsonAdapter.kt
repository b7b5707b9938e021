/*
 * Reads and writes ProxyRegistrationRequest.Data as a JSON object with the keys object_id, type
 * and subtype. fromJson accepts the keys in any order and keeps each value in a local, then builds
 * Data only once the object closes; toJson writes all three keys in a fixed order. object_id must
 * be present and non-null, while type and subtype may be absent or null. The one String adapter
 * held for type also serves subtype.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequest_DataJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyRegistrationRequest.Data>() {

  /**
   * Each key's position here is the index selectName returns, so it must match the when branches:
   * 0 object_id, 1 type, 2 subtype.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("object_id",
      "type",
      "subtype")

  

  private val objectIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "objectId")



  private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "type")






  override fun fromJson(reader: JsonReader): ProxyRegistrationRequest.Data {
    reader.beginObject()
    var objectId: String? = null
    var type: String? = null
    var subtype: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        
          0 -> objectId = objectIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "objectId", "object_id", reader)
        
          1 -> type = typeAdapter.fromJson(reader)
        
          2 -> subtype = typeAdapter.fromJson(reader)
        
          -1 -> {

            // A result of -1 means an unrecognised key, and both its name and value are skipped so
            // that extra fields do not break parsing.
            reader.skipName()
            reader.skipValue()
          }
        
      }
    }
    reader.endObject()
    return ProxyRegistrationRequest.Data(
        objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        type,
        subtype
    )
  }

  override fun toJson(writer: JsonWriter, data: ProxyRegistrationRequest.Data?) {
    if (data == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    objectIdAdapter.toJson(writer, data.objectId)
    writer.name("type")
    typeAdapter.toJson(writer, data.type)
    writer.name("subtype")
    typeAdapter.toJson(writer, data.subtype)
    writer.endObject()
  }

  override fun toString(): String {
    val sb = StringBuilder(51)
    sb.append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest.Data")
        .append(')')
    return sb.toString()
  }
}
