/*
 * Adapts the HttpURLConnection API onto OkHttp. Headers, cache settings and body bytes collect in
 * a Request.Builder and a Buffer until connect() builds the Request and a client and executes the
 * call synchronously, once. Only getInputStream and getErrorStream connect by themselves; the
 * other response getters throw IOException until a response is stored.
 */
package app.sync

import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.BufferedSink
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Provides an implementation of [HttpURLConnection] that internally uses [OkHttp]-based networking.
 */
class OkHttpURLConnection(url: URL,
                          private val clientBuilder: OkHttpClient.Builder) : HttpURLConnection(url) {
    private var request: okhttp3.Request? = null
    private var response: okhttp3.Response? = null
    private var call: okhttp3.Call? = null
    private val requestBuilder: okhttp3.Request.Builder

    /**
     * Before connect, each read builds a new Request showing the headers set so far; afterwards it
     * is the request that was sent.
     */
    private val currentRequest: okhttp3.Request
        get() = (request ?: requestBuilder.build())

    /**
     * Holds bytes from getOutputStream until connect sends them as the body; anything written
     * after connect is never sent.
     */
    private val requestBody = Buffer()

    /**
     * Lets connect run only once; it stays set even when execute throws, so later getters throw
     * "No response".
     */
    private val connecting = AtomicBoolean()

    init {
        // Set the default URL for this connection
        requestBuilder = okhttp3.Request.Builder().url(url)
    }

    /**
     * Null keys or values are ignored; addHeader keeps earlier values for the same name, unlike
     * setRequestProperty.
     */
    override fun addRequestProperty(key: String?, value: String?) {
        if (key == null || value == null) {
            return
        }
        requestBuilder.addHeader(key, value)
    }

    override fun connect() {
        if (!connecting.getAndSet(true)) {
            connected = true

            // If we're doing output, provide a request body as necessary
            if (doOutput) {
                // A body is attached only when doOutput is set, using the method field as it
                // stands at this point.
                requestBuilder.method(method, object : RequestBody() {

                    override fun contentLength() = requestBody.size

                    override fun contentType(): MediaType? {
                        val type = currentRequest.headers["Content-Type"]
                        return if (type == null) null else type.toMediaTypeOrNull()
                    }

                    override fun writeTo(sink: BufferedSink) {
                        // writeAll drains the buffer, which is why the body is marked one-shot
                        // below.
                        sink.writeAll(requestBody)
                    }

                    override fun isOneShot() = true
                })
            }

            // Properly set the request body and headers
            val request = requestBuilder.build()
            this.request = request

            // Prepare call instance, and send the request along immediately
            val call = clientBuilder.build().newCall(request)
            this.call = call

            // Execute the the call and wait for a response
            this.response = call.execute()
        }
    }

    override fun disconnect() {
        call?.cancel()
        response?.closeQuietly()
    }

    // True when the response may carry a body
    private fun hasNoBody(response: okhttp3.Response): Boolean {
        // A HEAD response never carries a body
        if (response.request.method == "HEAD") {
            return false
        }

        val responseCode = response.code
        // E.g. a 404 gives true from the first clause, while a 204 without chunked encoding or a
        // Content-Length of -1 gives false.
        return !(responseCode in 100..199 || responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                || response.headers["Content-Length"]?.toLongOrNull() == -1L
                || "chunked".equals(response.header("Transfer-Encoding"), ignoreCase = true)
    }

    /**
     * Connects first; returns the body only when one is possible and the code is outside 200..299,
     * e.g. a 500 with a body, while a 200 or a 304 gives null.
     */
    override fun getErrorStream(): InputStream? {
        connect()

        // If there's no body or if this was a success, there's no error stream
        val response = getResponse()
        return if (!hasNoBody(response) || response.isSuccessful) {
            null
        } else (response.body?.byteStream())

    }

    /**
     * Does not connect; OkHttp matches the header name case-insensitively.
     */
    override fun getHeaderField(name: String?): String? {
        if (name == null) {
            return null
        }

        val response = getResponse()
        return response.header(name)
    }

    override fun getHeaderFieldKey(i: Int): String? {
        val response = getResponse()
        return response.headers.name(i)
    }

    override fun getHeaderField(i: Int): String? {
        val response = getResponse()
        return response.headers.value(i)
    }

    override fun getHeaderFields(): Map<String, List<String>> {
        val response = getResponse()
        return response.headers.toMultimap().toMap()
    }

    /**
     * The status code is not checked, so error bodies are returned here too; a missing body throws
     * IOException.
     */
    override fun getInputStream(): InputStream? {
        connect()

        val response = getResponse()
        return response.body?.byteStream() ?: throw IOException()
    }

    override fun getOutputStream(): OutputStream? {
        return requestBody.outputStream()
    }

    override fun getRequestProperties(): Map<String, List<String>> {
        return currentRequest.headers.toMultimap()
    }

    override fun getRequestProperty(key: String?): String? {
        if (key == null) {
            return null
        }
        return currentRequest.headers[key]
    }

    override fun getResponseCode(): Int {
        return getResponse().code
    }

    override fun getResponseMessage(): String? {
        return getResponse().message
    }

    /**
     * The superclass keeps the value; the client builder copy counts only if set before connect.
     */
    override fun setConnectTimeout(timeout: Int) {
        super.setConnectTimeout(timeout)
        clientBuilder.connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun setInstanceFollowRedirects(followRedirects: Boolean) {
        super.setInstanceFollowRedirects(followRedirects)
        clientBuilder.followRedirects(followRedirects)
    }

    override fun setReadTimeout(timeout: Int) {
        super.setReadTimeout(timeout)
        clientBuilder.readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun setRequestProperty(key: String?, value: String?) {
        if (key == null || value == null) {
            return
        }
        requestBuilder.header(key, value)
    }

    /**
     * Only false changes the request; passing true later leaves the no-cache directive in place.
     */
    override fun setUseCaches(useCaches: Boolean) {
        super.setUseCaches(useCaches)

        if (!useCaches) {
            requestBuilder.cacheControl(CacheControl.Builder().noCache().build())
        }
    }

    override fun toString(): String {
        return currentRequest.toString()
    }

    /**
     * True only when a proxy was set explicitly on the client builder.
     */
    override fun usingProxy(): Boolean {
        return clientBuilder.build().proxy != null
    }

    private fun getResponse(): okhttp3.Response {
        return response ?: throw IOException("No response")
    }
}
