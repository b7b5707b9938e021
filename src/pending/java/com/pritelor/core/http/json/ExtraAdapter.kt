package com.pritelor.core.http.json

import bo.f_2
import bo.h_2
import bo.k_2
import bo.m_2
import bo.r_2
import bo.w_2
import com.pritelor.multievent.data.ClusterEvent
import org.json.JSONArray
import org.json.JSONObject
import app.util.AppLog

/**
 * Reads the whole extra object into a JSONObject and keeps its text; writing produces nothing.
 */
class ExtraAdapter : h_2<ClusterEvent.Extra>() {

    private fun readNumber(reader: m_2): Number {
        // Each reader is tried in turn, and the last one's exception propagates if all three fail.
        return try {
            reader.t()
        } catch (ignored: Throwable) {
            try {
                reader.u()
            } catch (ignored2: Throwable) {
                reader.s()
            }
        }
    }

    private fun passThroughAccessor(jsonObject: JSONObject?, fieldName: String): String? {
        if (jsonObject == null) return null
        // JSONObject.NULL's string form serves as the default here, so a missing field and a field
        // whose text equals that string both give null.
        return jsonObject.optString(fieldName, JSONObject.NULL.toString()).takeIf { it != JSONObject.NULL.toString() }
    }

    private fun readArray(reader: m_2): JSONArray {
        val array = JSONArray()
        reader.a()

        while (reader.G() != m_2.c_2.END_ARRAY) {
            array.put(reader.L())
        }

        reader.e()
        return array
    }

    private fun readObject(reader: m_2): JSONObject {
        val jsonObject = JSONObject()
        reader.c()

        while (reader.G() != m_2.c_2.END_OBJECT) {
            jsonObject.put(reader.y(), readValue(reader))
        }

        reader.j()
        return jsonObject
    }

    private fun readValue(reader: m_2): Any? =
        when (val token = reader.G()) {
            m_2.c_2.BEGIN_ARRAY -> readArray(reader)
            m_2.c_2.BEGIN_OBJECT -> readObject(reader)
            m_2.c_2.STRING -> reader.B()
            m_2.c_2.NUMBER -> readNumber(reader)
            m_2.c_2.BOOLEAN -> reader.r()
            m_2.c_2.NULL -> reader.A()
            else -> throw k_2("Unexpected token: $token")
        }

    /**
     * Any values that we pass through need to have their corresponding fields defined in the [ClusterEvent.Extra]
     * class
     */
    @f_2
    override fun b(reader: m_2): ClusterEvent.Extra? {
        if (reader.G() == m_2.c_2.NULL) return reader.A() as ClusterEvent.Extra?
        val extraJson: JSONObject = readObject(reader)
        val extraJsonBlob: String = extraJson.toString()

        // The text of a JSONObject is never empty, at least "{}", so this log and the null blob
        // below do not happen for a parsed object.
        if (extraJsonBlob.isEmpty()) {
            AppLog.error("DefaultEventApi", "The Extra JSON blob was either not set or parsed properly!")
        }
        return ClusterEvent.Extra(
            extraJsonBlob.takeIf { it.isNotEmpty() },
            passThroughAccessor(extraJson, "url"),
            passThroughAccessor(extraJson, "api_token")
        )
    }

    @w_2
    override fun i(writer: r_2, value: ClusterEvent.Extra?) {}
}
