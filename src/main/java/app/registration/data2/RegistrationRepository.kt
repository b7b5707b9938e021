package app.registration.data2

import app.message.Message2
import io.reactivex.Flowable

/**
 * Represents a repository for registration items
 */
interface RegistrationRepository {

    /**
     * @return A stream of registration items.
     */
    val tags: Flowable<List<Message2>>

    /**
     * @return A stream of current registration items count
     */
    val count: Flowable<Int>

}
