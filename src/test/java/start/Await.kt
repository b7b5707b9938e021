package start

/** Starts a call that answers through a callback and runs the main looper until it answers (30 s at most). */
fun <T> await(start: ((T) -> Unit) -> Unit): T? {
    var result: T? = null
    var done = false
    start { result = it; done = true }
    AppStart.waitFor { done }
    return result
}
