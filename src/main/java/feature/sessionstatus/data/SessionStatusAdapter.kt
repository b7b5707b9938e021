/*
 * Turns session status codes from the repository into ExtraData entries for a session loader.
 * loadSessions parses the JSON held by the status key provider into a map from status code to
 * SessionStatus. It then maps each emitted list of id/status pairs through that map.
 */
package feature.sessionstatus.data

import app.sessions.SessionLoader
import com.pritelor.core.model.ObjectIdentifier
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import schedule2.ExtraData
import session.StatusKeyProvider
import status.SessionStatus

open class SessionStatusAdapter(private val sessionStatusRepository: SessionStatusRepository,
                                private val config: StatusKeyProvider) : SessionLoader {

    private val gson = Gson()

    override fun loadSessions(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        // With no ids, the stream completes without emitting and the repository is not queried.
        if (ids.isEmpty()) {
            return Observable.empty()
        }
        // Parsed once per call, before subscription, and reused for every emitted list.
        val sessionStatusMap = parseStatusMap(config.key)
        return sessionStatusRepository.getStatuses(ids).map { statuses ->
            mapStatuses(sessionStatusMap, statuses)
        }
    }

    private fun parseStatusMap(jsonBlob: String): Map<String, SessionStatus> {
        val type = SessionStatusMapType().type
        // Malformed JSON yields an empty map, so every entry then gets a null status.
        return try {
            gson.fromJson(jsonBlob, type)
        } catch (e: JsonSyntaxException) {
            emptyMap()
        }
    }

    /**
     * The subclass keeps the generic map type available to Gson at runtime.
     */
    private class SessionStatusMapType : TypeToken<Map<String, SessionStatus>>()

    companion object {

        /**
         * Keeps input order and size: one entry per pair under the "session_status" key, with null
         * where the code has no mapping.
         */
        private fun mapStatuses(sessionStatusMap: Map<String, SessionStatus>, statuses: List<Pair<ObjectIdentifier, String>>): List<ExtraData> {
            val extraData = ArrayList<ExtraData>(statuses.size)
            for (status in statuses) {
                extraData.add(ExtraData(status.first, "session_status", sessionStatusMap[status.second]))
            }
            return extraData
        }
    }
}
