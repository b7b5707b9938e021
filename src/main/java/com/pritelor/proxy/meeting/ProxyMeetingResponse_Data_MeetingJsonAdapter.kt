/*
 * Converts JSON objects to and from ProxyMeetingResponse.Data.Meeting using Moshi. fromJson reads
 * keys in any order and matches each against options. It hands each value to one of the child
 * adapters looked up once in the constructor, and keeps the results in locals until the object
 * ends. A bit mask records whether data_extensions was present. That mask decides between a plain
 * constructor call and a reflective call to Kotlin's synthetic defaults constructor, which is
 * looked up once and cached in constructorRef. toJson writes every property back out under its
 * snake_case JSON name.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyMeetingResponse_Data_MeetingJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting>() {
  /**
   * The position of each name here is the index that selectName returns, so the branches 0 to 11
   * in fromJson must be kept in the same order as this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
      "start_time", "end_time", "status", "location", "type", "description", "picture",
      "organizer", "participants", "data_extensions")

  /**
   * The trailing name argument only labels errors raised during adapter lookup. Whether a null is
   * accepted is decided in fromJson, not by the adapter itself.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * This is the same String lookup as stringAdapter. Fields read through it may end up null,
   * either from an explicit JSON null or from a missing key.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "status")

  private val locationAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location> =
      moshi.adapter(ProxyMeetingResponse.Data.Meeting.Location::class.java, emptySet(), "location")

  private val organizerAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person> =
      moshi.adapter(ProxyMeetingResponse.Data.Meeting.Person::class.java, emptySet(), "organizer")

  private val participantsAdapter:
      JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.Person>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyMeetingResponse.Data.Meeting.Person::class.java), emptySet(), "participants")

  private val dataExtensionsAdapter:
      JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.DataExtension>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyMeetingResponse.Data.Meeting.DataExtension::class.java), emptySet(), "dataExtensions")

  /**
   * This caches the synthetic constructor after the first reflective lookup. If two threads race,
   * both may look it up and store it, and either result works the same way.
   */
  @Volatile
  private var constructorRef: Constructor<ProxyMeetingResponse.Data.Meeting>? = null

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting {
    var id: String? = null

    var name: String? = null

    var startTime: String? = null

    var endTime: String? = null

    var status: String? = null

    var location: ProxyMeetingResponse.Data.Meeting.Location? = null

    var type: String? = null

    var description: String? = null

    var picture: String? = null

    var organizer: ProxyMeetingResponse.Data.Meeting.Person? = null

    var participants: List<ProxyMeetingResponse.Data.Meeting.Person>? = null

    var dataExtensions: List<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null

    // A set bit means that constructor parameter takes its Kotlin default. Only bit 11, for
    // dataExtensions, is ever cleared here, because that is the only defaulted parameter this
    // adapter tracks.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field throws at once. A key that is absent
          // altogether is caught later, by missingProperty, when the object is built.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
              "start_time", reader)
        }
        3 -> {
          endTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime",
              "end_time", reader)
        }
        4 -> {
          // Optional strings accept null and apply no mask bit, so an absent key and an explicit
          // null both end as null.
          status = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          location = locationAdapter.fromJson(reader)
        }
        6 -> {
          type = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          description = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          picture = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          organizer = organizerAdapter.fromJson(reader)
        }
        10 -> {
          participants = participantsAdapter.fromJson(reader)
        }
        11 -> {
          dataExtensions = dataExtensionsAdapter.fromJson(reader)
          // The bit is cleared even when the value read is JSON null, so an explicit null replaces
          // the default instead of falling back to it.
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName drops only the key, so skipValue must follow it to drop the value. Otherwise
          // the next hasNext or selectName call would land on the value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If data_extensions was read, then -1 AND 0xfffff7ff gives 0xfffff7ff, which matches here. In
    // that case no default is needed and the constructor is called directly.
    if (mask0 == 0xfffff7ff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProxyMeetingResponse.Data.Meeting(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          startTime = startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
          endTime = endTime ?: throw Util.missingProperty("endTime", "end_time", reader),
          status = status,
          location = location,
          type = type,
          description = description,
          picture = picture,
          organizer = organizer,
          participants = participants,
          dataExtensions = dataExtensions
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProxyMeetingResponse.Data.Meeting::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          ProxyMeetingResponse.Data.Meeting.Location::class.java, String::class.java,
          String::class.java, String::class.java, ProxyMeetingResponse.Data.Meeting.Person::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The last two arguments fill the synthetic constructor's mask and marker slots. With mask0
      // still -1, bit 11 is set, so the dataExtensions passed as null is replaced by its default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
          endTime ?: throw Util.missingProperty("endTime", "end_time", reader),
          status,
          location,
          type,
          description,
          picture,
          organizer,
          participants,
          dataExtensions,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in a fixed order, nulls included. The writer's serializeNulls
    // setting decides whether null values actually appear in the output.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("start_time")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("end_time")
    stringAdapter.toJson(writer, value_.endTime)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("location")
    locationAdapter.toJson(writer, value_.location)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("picture")
    nullableStringAdapter.toJson(writer, value_.picture)
    writer.name("organizer")
    organizerAdapter.toJson(writer, value_.organizer)
    writer.name("participants")
    participantsAdapter.toJson(writer, value_.participants)
    writer.name("data_extensions")
    dataExtensionsAdapter.toJson(writer, value_.dataExtensions)
    writer.endObject()
  }

  /**
   * The capacity 55 is exactly 21 characters of prefix, plus 33 for the type name, plus 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting")
      append(')')
  }
}
