/*
 * Rethrows an error response: the wrapped throwable as it is, or the message inside a
 * RuntimeException.
 */
package store

fun StoreResponse.Error.throwError(): Nothing = when (this) {
    is StoreResponse.Error.Exception -> {
        throw error
    }
    is StoreResponse.Error.Message -> {
        throw RuntimeException(message)
    }
}
