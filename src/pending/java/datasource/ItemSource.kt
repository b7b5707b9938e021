package datasource

import es.h_2
import schedule.model.Session

/**
 * Source of the session list as a stream of whole lists.
 */
interface ItemSource {
    val items: h_2<List<Session>>
}
