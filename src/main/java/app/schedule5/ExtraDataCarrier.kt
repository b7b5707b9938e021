/*
 * Contract for types that yield a copy of themselves carrying new extra data.
 */
package app.schedule5

abstract interface ExtraDataCarrier {
    fun withExtraData(extraData: Map<String, Any>?): ExtraDataCarrier
}
