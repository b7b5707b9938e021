package app.sessions2

import es.r_2
import sessionmodel.SessionData

interface SessionLoader {
    /**
     * All arguments, including timestamps and the flag, are passed as strings.
     */
    fun load(includeMyAgenda: String, startTimestamp: String, endTimestamp: String, filterParams: String): r_2<SessionData>
}
