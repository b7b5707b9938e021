package app.fn

import app.functions.Producer

/**
 * A vararg function that is also a [Producer].
 */
interface Invocable<R> : VarargFunction<R>, Producer<R>
