/*
 * Models one emission from a store stream: data, loading, no new data, or an error that carries
 * either a throwable or a message. Each emission is tagged with its ResponseOrigin. The helper
 * members read the data or rethrow errors through throwError.
 */
package store

import com.dropbox.android.external.store4.ResponseOrigin

sealed class StoreResponse<out T> {
    abstract val origin: ResponseOrigin

    data class Data<out T>(val value: T, override val origin: ResponseOrigin) : StoreResponse<T>()

    /**
     * Loading, NoNewData and Error extend StoreResponse<Nothing>, so they fit any T; swapType
     * relies on this.
     */
    data class Loading(override val origin: ResponseOrigin) : StoreResponse<Nothing>()

    data class NoNewData(override val origin: ResponseOrigin) : StoreResponse<Nothing>()

    sealed class Error : StoreResponse<Nothing>() {

        data class Exception(
            val error: Throwable,
            override val origin: ResponseOrigin
        ) : Error()

        data class Message(
            val message: String,
            override val origin: ResponseOrigin
        ) : Error()

    }

    val dataOrNull: T?
        get() = (this as? Data)?.value

    fun requireData(): T {
        return when (this) {
            is Data -> value
            is Error -> throwError()
            else -> throw NullPointerException("there is no data in $this")
        }
    }

    /**
     * Only responses that are not Data can be retyped; Data throws.
     */
    inline fun <R> swapType(): StoreResponse<R> {
        return when (this) {
            is Data -> throw RuntimeException("cannot swap type for StoreResponse.Data")
            is Error -> this
            is Loading -> this
            is NoNewData -> this
        }
    }

    fun throwIfError() {
        if (this is Error) {
            throwError()
        }
    }
}
