package app.registration.data2

import app.message.Message2
import es.h_2

/**
 * Represents a repository for registration items
 */
interface RegistrationRepository {

    /**
     * @return A stream of registration items.
     */
    val tags: h_2<List<Message2>>

    /**
     * @return A stream of current registration items count
     */
    val count: h_2<Int>

}
