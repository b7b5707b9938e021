package app.fn

/**
 * A function called with any number of arguments.
 */
interface VarargFunction<R> {
    /**
     * Arguments are untyped, so each implementation must check the count and the types itself.
     */
    operator fun invoke(vararg arg: Any?): R
}
