/*
 * Implements the registration repository by passing both streams straight through to the injected
 * items source, with the source read again on every property access.
 */
package app.registration.data2

import app.message.Message2
import io.reactivex.Flowable
import feature.items.ItemsSource

/**
 * Local registration repository
 */
open class LocalRegistrationRepository(protected open val localDataSource: ItemsSource) : RegistrationRepository {
    override val tags: Flowable<List<Message2>>
        get() = localDataSource.getItems()

    override val count: Flowable<Int>
        get() = localDataSource.count
}
