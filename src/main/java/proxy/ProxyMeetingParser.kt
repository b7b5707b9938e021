/*
 * Turns a meetings response object into Meeting models. The JSONObject is written back to text,
 * read by Gson into MeetingsResponse, and each API meeting is copied field by field into a
 * Meeting. Its description text is built by buildDescription and its extras are added by
 * applyExtensions. Both are open hooks, so subclasses can change them. FavoritesConfig supplies
 * the status mappings and section labels.
 */
package proxy

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.model.Meeting as MeetingObject
import config.FavoritesConfig
import app.ui.details.JsonParser
import org.json.JSONArray
import org.json.JSONObject
import app.util.DateUtil
import java.util.Locale

/**
 * Parses meeting API responses with Gson.
 */
open class ProxyMeetingParser(val mConfig: FavoritesConfig = FavoritesConfig()) : JsonParser {

    companion object {
        /**
         * One Gson instance is shared by all parsers and created on first use.
         */
        private val gson: Gson by lazy { Gson() }
    }

    override fun parseObject(json: JSONObject?): List<MeetingObject>? {
        val meetings = ArrayList<MeetingObject>()
        // Only JsonIOException is caught. After it, response is null and the method returns an
        // empty list.
        val response = try {
            gson.fromJson(json.toString(), MeetingsResponse::class.java)
        } catch (e: JsonIOException) {
            Log.d("ProxyMeetingParser", "parseObject: $e")
            null
        }

        // Success means no error_code at all. Meetings are added in response order.
        if (response?.errorCode == null) {
            response?.data?.meetings?.forEach { apiMeeting ->
                val meeting = MeetingObject(apiMeeting.id)
                meeting.setName(apiMeeting.name)
                meeting.startTime = DateUtil.parseIso8601(apiMeeting.startTime)
                meeting.endTime = DateUtil.parseIso8601(apiMeeting.endTime)
                meeting.topRightImage = apiMeeting.picture
                meeting.location = apiMeeting.location?.name
                meeting.description = buildDescription(apiMeeting)
                applyExtensions(meeting, apiMeeting)
                meetings.add(meeting)
            }
        } else {
            Log.d("ProxyMeetingParser", "parseObject: Error returned from server. Error code: " + response?.errorCode + "  Message: " + response?.message)
        }

        return meetings
    }

    /**
     * Array responses are not parsed. ProxyMeetingProvider requests the OBJECT response type.
     */
    override fun parseList(jsonArray: JSONArray?): List<MeetingObject>? = null

    protected open fun buildDescription(meeting: MeetingsResponse.MeetingsData.Meeting): String {
        // A null or blank API description starts the text empty, so no leading separator is added.
        val sb = if (meeting.description.isNullOrBlank()) StringBuilder() else StringBuilder(meeting.description)

        // Status
        if (sb.isNotEmpty()) sb.append("\n\n")
        // Without mappings, the status section is left out entirely.
        val mappings = mConfig.statusMappings()
        val description = if (mappings != null) {
            val key = meeting.status!!.lowercase(Locale.US)
            // The mapped text is used when the key exists, otherwise the raw status. For example,
            // "Confirmed" is looked up as "confirmed" and stays "Confirmed" if it is unmapped.
            mappings.optString(key, meeting.status)
        } else {
            ""
        }
        if (description.isNotBlank()) {
            sb.append(mConfig.statusPrefix()).append("\n").append(description)
        }

        // Organizer
        meeting.organizer?.let { organizer ->
            sb.append("\n\n").append(mConfig.organizerLabel()).append("\n")
            sb.append(organizer.name)
            // Title and company are added only when they are not blank, giving for example "Ann,
            // Chair - Acme".
            organizer.title?.takeIf { it.isNotBlank() }?.let { sb.append(", ").append(it) }
            organizer.company?.takeIf { it.isNotBlank() }?.let { sb.append(" - ").append(it) }
        }

        // Participants
        val participants = meeting.participants
        if (!participants.isNullOrEmpty()) {
            sb.append("\n\n").append(mConfig.participantsLabel()).append("\n")
            participants.forEachIndexed { index, participant ->
                sb.append(participant.name)
                participant.title?.takeIf { it.isNotBlank() }?.let { sb.append(", ").append(it) }
                participant.company?.takeIf { it.isNotBlank() }?.let { sb.append(" - ").append(it) }
                // Separates participants without a trailing newline, so three participants get two
                // newlines.
                if (index < participants.size - 1) sb.append("\n")
            }
        }

        return sb.toString()
    }

    /**
     * Runs after the description is set. It adds one extra per extension in list order and does
     * nothing when the list is null.
     */
    protected open fun applyExtensions(meeting: MeetingObject, apiMeeting: MeetingsResponse.MeetingsData.Meeting) {
        apiMeeting.dataExtensions?.forEach { ext ->
            meeting.addExtra(ext.key, ext.value, ext.title, ext.subtitle, ext.pictureUrl)
        }
    }
}
