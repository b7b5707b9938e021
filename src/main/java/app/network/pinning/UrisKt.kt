/*
 * Wraps UriCompat.toSafeString for a Uri, a String or an OkHttp HttpUrl, parsing the latter two
 * into a Uri first.
 */
@file:JvmName("UrisKt")

package app.network.pinning

import android.net.Uri
import androidx.core.net.UriCompat
import okhttp3.HttpUrl

fun toSafeString(uri: Uri): String = UriCompat.toSafeString(uri)

fun String.toSafeString(): String = UriCompat.toSafeString(Uri.parse(this))
fun HttpUrl.toSafeString(): String = UriCompat.toSafeString(Uri.parse(this.toString()))
