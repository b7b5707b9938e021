package destination

import app.personaltime.PersonalTime
import io.reactivex.Observable

/**
 * Where a feature's entry point leads (the survey entry's destination): the personal times it
 * holds, which ProxyMeetingsPTParser lists beside the proxy's meetings.
 */
interface Destination {
    fun observeAll(): Observable<PersonalTime>
}
