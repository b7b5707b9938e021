package app.net

import okhttp3.HttpUrl

/**
 * The address as a log line shows it: without its query, which can carry event codes and tokens.
 */
fun HttpUrl.toLogString(): String = newBuilder().query(null).build().toString()
