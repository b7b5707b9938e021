package app.registration.data2

import app.message.Message2
import es.h_2
import feature.items.ItemsSource

/**
 * Local registration repository
 */
open class LocalRegistrationRepository(protected open val localDataSource: ItemsSource) : RegistrationRepository {
    /**
     * Both streams are read from the data source on every access rather than cached.
     */
    override val tags: h_2<List<Message2>>
        get() = localDataSource.items

    override val count: h_2<Int>
        get() = localDataSource.count
}
