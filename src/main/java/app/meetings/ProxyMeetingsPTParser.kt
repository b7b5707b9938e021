/*
 * Turns a proxy meetings JSON response into Meeting objects and adds the user's personal times as
 * further meetings. parseObject merges two observables: one built from the parsed MeetingsResponse
 * and one mapped from the SurveyEntry component's stored personal times. It then blocks until both
 * complete and returns the combined list. Each proxy meeting gets a description built from its own
 * text plus status, organizer and participant sections, with labels taken from FavoritesConfig.
 */
package app.meetings

import config.FavoritesConfig
import app.personaltime.PersonalTime
import app.survey.nav.SurveyEntry
import app.util.AppLog
import app.util.DateUtil
import com.pritelor.core.model.CoreModel
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.model.Meeting
import io.reactivex.Observable
import org.json.JSONObject
import proxy.MeetingsResponse
import proxy.ProxyMeetingParser
import java.util.Locale

open class ProxyMeetingsPTParser
    constructor(
            private val config: FavoritesConfig = FavoritesConfig()
) : ProxyMeetingParser(config) {

    // Resolved from CoreModel on first use only, so the component is not looked up until personal
    // times are first read.
    private val personalTimesComponent: SurveyEntry by lazy { CoreModel.getInstance().getComponent(SurveyEntry::class.java) }

    // Waits for both sources to complete; any error from either, including a server error code, is
    // logged and turns the whole result into null, not a partial list.
    override fun parseObject(json: JSONObject?): List<Meeting>? {
        return try {
            Observable.merge(
                    parseMeetingsSource(json),
                    personalTimesObservable()
            ).toList().blockingGet()
        } catch (throwable: Throwable) {
            AppLog.verbose(TAG, throwable.toString())
            null
        }
    }

    // Emits one Meeting per proxy meeting and then completes, or emits an error if the response
    // carries an error code.
    protected open fun parseMeetingsSource(json: JSONObject?): Observable<Meeting> {
        return Observable.create { emitter ->
            val gson = Gson()
            // A null json becomes the text "null", which Gson parses to a null response; that case
            // and a caught JsonIOException both give null here.
            val meetingsResponse = try {
                gson.fromJson(json.toString(), MeetingsResponse::class.java)
            } catch (e: JsonIOException) {
                AppLog.verbose(TAG, "parseObject: ${e.message}")
                null
            }

            // A null response has no errorCode, so it completes with no meetings instead of
            // failing.
            if (meetingsResponse?.errorCode == null) {
                meetingsResponse?.data?.meetings?.forEach { meet ->
                    val meeting = Meeting(meet.id)
                    meeting.setName(meet.name)
                    meeting.startTime = DateUtil.parseIso8601(meet.startTime)
                    meeting.endTime = DateUtil.parseIso8601(meet.endTime)
                    meeting.topRightImage = meet.picture
                    meeting.location = meet.location?.name

                    // A description present gets two line breaks after it so the next section
                    // starts after a blank line.
                    val sb = StringBuilder(if (meet.description.isNullOrBlank()) "" else meet.description!!)
                    if (sb.isNotEmpty()) {
                        sb.appendLine()
                        sb.appendLine()
                    }

                    // The status is looked up lowercased in the mappings, falling back to the raw
                    // status; for example "Accepted" looks up "accepted". With no mappings the
                    // string is empty.
                    val statusString = config.statusMappings()?.let {
                        val statusKey = meet.status!!.lowercase(Locale.getDefault())
                        it.optString(statusKey, meet.status)
                    } ?: ""

                    // A blank status adds nothing, not even the prefix line.
                    if (statusString.isNotBlank()) {
                        sb.append(config.statusPrefix())
                        sb.appendLine()
                        sb.append(statusString)
                    }

                    val organizer = meet.organizer
                    // Adds a section such as "Name, Title - Company"; the title and company parts
                    // are each left out when blank.
                    if (organizer != null) {
                        sb.appendLine()
                        sb.appendLine()
                        sb.append(config.organizerLabel()).appendLine()
                        sb.append(organizer.name)
                        if (!organizer.title.isNullOrBlank()) {
                            sb.append(", ").append(organizer.title)
                        }
                        if (!organizer.company.isNullOrBlank()) {
                            sb.append(" - ").append(organizer.company)
                        }
                    }

                    val participants = meet.participants
                    // A null or empty participants list adds no section or label.
                    if (!participants.isNullOrEmpty()) {
                        sb.appendLine()
                        sb.appendLine()
                        sb.append(config.participantsLabel()).appendLine()

                        participants.forEachIndexed { index, p ->
                            sb.append(p.name)
                            if (!p.title.isNullOrBlank()) {
                                sb.append(", ").append(p.title)
                            }
                            if (!p.company.isNullOrBlank()) {
                                sb.append(" - ").append(p.company)
                            }
                            // Line breaks go only between participants, so the description does
                            // not end with an empty line.
                            if (index < participants.lastIndex) {
                                sb.appendLine()
                            }
                        }
                    }

                    meeting.description = sb.toString()
                    emitter.onNext(meeting)
                }
                emitter.onComplete()
            } else {
                // The error code and message are put into the exception, which parseObject only
                // logs.
                emitter.onError(Exception("parseObject: Error returned from server. " +
                        "Error code: ${meetingsResponse.errorCode} Message: ${meetingsResponse.message}"))
            }
        }
    }


    // Each stored personal time becomes one Meeting through toMeeting.
    private fun personalTimesObservable(): Observable<Meeting> {
        return personalTimesComponent.destination.observeAll().map(::toMeeting)
    }

    protected open fun toMeeting(personalTime: PersonalTime): Meeting {
            return Meeting(personalTime.id).apply {
                setName(personalTime.name)
                startTime = personalTime.startTime
                endTime = personalTime.endTime
                location = personalTime.location
                // Tags the meeting as a personal time so it can be told apart from proxy meetings
                // in the merged list.
                addExtra("meeting_type", "personal_time", null, null, null)

                val sb = StringBuilder(personalTime.description.let {
                    if (it.isNullOrBlank()) "" else it
                })

                // As with proxy meetings, a non-empty description ends with two line breaks,
                // though no sections follow here.
                if (sb.isNotEmpty()) {
                    sb.appendLine()
                    sb.appendLine()
                }
                description = sb.toString()
            }
        }

    companion object {
        private const val TAG = "ProxyMeetingsPTParser"
    }
}
