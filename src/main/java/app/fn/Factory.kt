package app.fn

/**
 * A vararg function that produces values of type [T].
 */
interface Factory<T> : VarargFunction<T>
