/*
 * Calls a function that returns a function, then calls that result and returns its value.
 */
package app.db.query

fun <T : Any?> (() -> () -> T).runNested(): T = invokeNested()

private fun <T : Any?> (() -> () -> T).invokeNested(): T = invoke()()
