/*
 * Runs one HTTP request as a Runnable: run calls runRequest and hands its boolean result to the
 * subclass's onComplete. runRequest resolves the URL, upgrades http to https for hosts that have a
 * pinning rule, writes a body whose Java type picks the encoding, and then passes the response
 * through a fixed order of overridable hooks. Status code, response body and error message live in
 * instance fields that the hooks and callers read after the call. A 302 with a Location header is
 * followed by storing the new URL in the url field and calling runRequest again.
 */
package app.sync;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelBootstrap;

import app.http.auth.HttpClients;
import app.network.pinning.AppHeadersProvider;
import app.network.pinning.PinningRegistry;
import app.network.pinning.UrisKt;
import app.util.AppLog;
import app.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okio.BufferedSource;
import okio.Okio;

/**
 * Performs HTTP requests. Pay attention to memory utilization. Internally, this is being called
 * recursively, thus it is important to never keep objects in static members that prevent the GC
 * from doing it's work.
 */
@Deprecated
public abstract class HttpRequest implements Runnable {

    /**
     * When non-null this replaces buildUrl(); runRequest sets it to a redirect target, which also
     * stops any further redirect from being followed.
     */
    protected String url;

    /**
     * Shared by every connection this request opens, including the one opened after a redirect.
     */
    protected OkHttpClient.Builder clientBuilder;

    // name of the active event
    protected String host;

    /**
     * Source of the app headers added by applyCredentials.
     */
    protected final AppInfoProvider credentials;

    // connection timeout in milliseconds
    private int connectTimeout;

    /**
     * Read timeout in milliseconds, fixed by the constructor at the same value as the connect
     * timeout.
     */
    private int readTimeout;

    /**
     * Consulted by host; a host that has a pin gets its http URL switched to https.
     */
    private final PinningRegistry hostRules;

    /**
     * Called only for non-successful status codes that handleResponseCode did not consume, before
     * the error is logged.
     */
    protected void onHttpError(HttpURLConnection conn) {
        // override
    }

    /**
     * Null until a response code is read; getStatusCode reports that as 0.
     */
    private Integer statusCode;
    private String responseBody;
    private String errorMessage;

    /**
     * Uses an empty event name when there is no app context, and takes credentials and pinning
     * rules from the CoreModel component registry.
     */
    public HttpRequest() {
        this(Controller.getAppContext() == null ? "" : ModelBootstrap.getEventNameOrEmpty(),
                CoreModel.getInstance().getComponent(AppInfoProvider.class),
                CoreModel.getInstance().getComponent(PinningRegistry.class));
    }

    /**
     * Pay attention to the concurrency if you plan to instantiate and use concrete implementation of this class
     * in different threads and with the same event name!
     */
    public HttpRequest(String event_name, AppInfoProvider credentials, PinningRegistry hostRules) {

        host    = event_name;
        // Both timeouts start at 20 seconds and are applied in configureConnection.
        connectTimeout = 20000;
        readTimeout    = 20000;

        // The builder starts with an empty certificate pinner and an HTTP cache tied to the app
        // context.
        clientBuilder = new HttpClients.ClientBuilder()
                .withCertificatePins(new CertificatePinner.Builder())
                .withHttpCache(Controller.getAppContext())
                .createOkHttpBuilder();

        new AppHeadersProvider(credentials);
        this.credentials = credentials;
        this.hostRules = hostRules;
    }

    /**
     * Produces one multipart image section: a leading CRLF, the disposition header with filename
     * name + ".jpg" (for example "photo" gives "photo.jpg"), a blank line, the bitmap as JPEG at
     * quality 100, then CRLF and the "--" boundary marker that opens the next section or the
     * closing one.
     */
    protected byte[] buildImagePart(String name, Bitmap bitmap) throws IOException {
        String header = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write("\r\n".getBytes());
        stream.write(header.getBytes());
        stream.write("\r\n".getBytes());
        stream.write("\r\n".getBytes());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        stream.write("\r\n".getBytes());
        stream.write("--".getBytes());
        stream.write("**********".getBytes());
        return stream.toByteArray();
    }

    /**
     * Text counterpart of buildImagePart with the same framing, encoded as UTF-8 so non-ASCII
     * values survive.
     */
    protected byte[] buildFieldPart(String name, String value) throws UnsupportedEncodingException {
        String part = "Content-Disposition: form-data; name=\"" + name + "\";";
        part = "\r\n" + part + "\r\n\r\n" + value + "\r\n--" + "**********";
        return part.getBytes(StandardCharsets.UTF_8);
    }

    public abstract String buildUrl();

    /**
     * Build the request body.
     * It can be a null (GET request), a file, a string (POST)
     * or a map of fields and bitmaps to be encoded as multipart form data (POST)
     *
     * @return request body
     * @throws IOException
     */
    protected Object buildRequestBody() throws IOException {
        // runRequest reads the type of the result: null sends no body, "" skips the request and
        // reports success, a String is sent as bytes, a Map becomes multipart and a File is
        // streamed.
        return null;
    }

    /**
     * Returning true makes runRequest report success at once and skips redirect handling,
     * error-body reading and onResponse.
     */
    protected boolean handleResponseCode(int responseCode, HttpURLConnection conn) throws IOException {
        return false;
    }

    public String getUrl() {
        return buildUrl();
    }

    /**
     * Only consulted for successful codes; returning false makes runRequest report failure without
     * calling onResponse.
     */
    protected boolean shouldProcessResponse(final HttpURLConnection conn) throws IOException {
        return true;
    }

    /**
     * A 302 counts as success, which applies when the redirect is not followed because url was
     * already set or Location was empty.
     */
    protected boolean isSuccessful() {
        int code = getStatusCode();
        return (code >= 200 && code < 300) || (code == HttpURLConnection.HTTP_MOVED_TEMP);
    }

    protected void onResponse(HttpURLConnection conn) throws IOException {
        // override
    }

    /**
     * Called before prepareRequest and before any body is written, so these settings hold for the
     * whole exchange.
     */
    protected void configureConnection(HttpURLConnection conn) {
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
    }

    /** Hook for subclasses to set request headers/auth before body is written. */
    protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
        // Headers are set here because they must be in place before the output stream is opened
        // for the body.
        applyCredentials(conn);
        conn.setRequestProperty("Accept", "*/*");

        return false;
    }

    /**
     * Returns a body already captured by readErrorBody if there is one; otherwise reads the input
     * stream as UTF-8, unzipping it when Content-Encoding is exactly "gzip". A null stream gives
     * null.
     */
    protected String readResponseBody(HttpURLConnection conn) throws IOException {
        // Read the response body
        String body = getResponseBody();

        if (TextUtils.isEmpty(body)) {
            final InputStream inStream = conn.getInputStream();

            if (inStream != null) {
                InputStream decoded = inStream;
                if (TextUtils.equals(conn.getHeaderField("Content-Encoding"), "gzip")) {
                    decoded = new GZIPInputStream(inStream);
                }
                try (BufferedSource buffer = Okio.buffer(Okio.source(decoded))) {
                    body = buffer.readUtf8();
                }
            } else {
                body = null;
            }
        }

        return body;
    }

    /**
     * Never null: a missing body reads as "".
     */
    public final String getResponseBody() {
        return this.responseBody != null ? this.responseBody : "";
    }

    public final int getStatusCode() {
        return statusCode == null ? 0 : statusCode;
    }

    protected final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    protected final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Hook order: configureConnection, prepareRequest, body write, connect, handleResponseCode,
     * redirect check, readErrorBody, then shouldProcessResponse and onResponse on success or
     * onHttpError on failure. Every exception path ends in false, and the connection is
     * disconnected in finally.
     */
    protected boolean runRequest() {

        HttpURLConnection conn = null;
        String urlSafeString = "<unknown>";

        try {

            // buildUrl is only consulted while no redirect target has been stored.
            String _url = url == null ?  buildUrl() : url;
            if (TextUtils.isEmpty(_url)) {
                AppLog.debug("HttpRequest", "Request is missing a URL");
                return false;
            }
            // Spaces become %20 and newlines are dropped before parsing, so a URL built with stray
            // whitespace still parses.
            Uri uri = Uri.parse(_url.replaceAll(" ", "%20").replaceAll("\n", ""));
            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            // Only plain http URLs with a host are checked against the pinning rules.
            if (AppUtil.hasText(host) && "http".equals(scheme)) {
                // is this host an https everywhere rule?
                if (this.hostRules.findPin(host) != null) {
                    uri = uri.buildUpon()
                             .scheme("https")
                             .build();
                }
            }

            // The log-friendly form is used in every message below instead of the raw URI.
            urlSafeString = UrisKt.toSafeString(uri);
            long start = System.currentTimeMillis();
            final Object body = buildRequestBody();

            if (body != null && body.equals("")) {
                // an empty body means there is nothing to send
                return true;
            }

            // Each request installs a new process-wide cookie manager that accepts all cookies,
            // replacing whatever default was set before.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            conn = new OkHttpURLConnection(new URL(uri.toString()), clientBuilder);
            configureConnection(conn);

            prepareRequest(conn);

            // DELETE is set even without a body; any other method is only set when there is a body
            // to write.
            if (HttpMethod.DELETE.name().equals(getHttpMethod())) {
                conn.setRequestMethod(HttpMethod.DELETE.name());
            }

            // The method comes from getHttpMethod, which defaults to POST.
            if (body != null) {
                conn.setRequestMethod(getHttpMethod());
                conn.setDoOutput(true);

                byte[] bytes = null;

                if (body instanceof String) {
                    bytes = ((String) body).getBytes();
                } else if (body instanceof Map) {
                    // POST request with multipart form data (fields and bitmaps)
                    String accept = "multipart/form-data; charset=UTF-8; boundary=" + "**********";
                    // The boundary in this header must match the marker that buildFieldPart and
                    // buildImagePart append.
                    conn.setRequestProperty("Content-Type", accept);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    // The stream opens with "--" plus the boundary; each part then supplies its
                    // own CRLF start and the next "--" plus boundary.
                    Map<?, ?> args = (Map<?, ?>) body;
                    dos.writeBytes("--");
                    dos.writeBytes("**********");

                    // Values that are neither Bitmap nor String are skipped, as are keys whose
                    // toString form finds no entry.
                    for (Object key : args.keySet()) {
                        String name = key.toString();
                        Object value = args.get(name);

                        if (value instanceof Bitmap) {
                            dos.write(buildImagePart(name, (Bitmap) value));
                        } else if (value instanceof String) {
                            dos.write(buildFieldPart(name, (String) value));
                        }
                    }

                    // Adding "--" after the last part's boundary marker forms the closing
                    // delimiter.
                    dos.writeBytes("--");
                    dos.writeBytes("\r\n");
                    dos.flush();
                    dos.close();
                } else if (body instanceof File) {

                    try (FileInputStream fis = new FileInputStream(
                            (File) body)) {

                    // The file is copied in chunks of up to 512000 bytes, flushing after each
                    // chunk.
                    byte[] buffer = new byte[512000];
                    int read;
                    while ((read = fis.read(buffer, 0, 512000)) > 0) {
                        conn.getOutputStream().write(buffer, 0, read);
                        conn.getOutputStream().flush();
                    }
                    fis.close();
                    }
                }

                if (bytes != null) {
                    conn.getOutputStream().write(bytes);
                }
            }

            conn.connect();

            // Reading the code sends the request if connect has not already done so and clears any
            // body kept from an earlier attempt.
            int responseCode = conn.getResponseCode();
            setStatusCode(responseCode);
            setErrorMessage(conn.getResponseMessage());
            this.responseBody = null;
            RequestState requestState = new RequestState(RequestState.HANDLING_RESPONSE, responseCode);

            // let subclasses handle the response code
            if (handleResponseCode(responseCode, conn)) {
                return true;
            }

            // Redirection
            if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP && url == null) {
                // check for Location header and if found, recursively call runReq
                String location = conn.getHeaderField("Location");
                if (AppUtil.hasText(location)) {
                    // Storing the target in url means the recursive call neither rebuilds the URL
                    // nor follows a second redirect.
                    this.url = location;
                    conn.disconnect(); // disconnect old connection
                    return runRequest();
                }

            }

            // Read the error body, if any
            readErrorBody(conn);

            // Status codes 200 to 299 and 302 go through shouldProcessResponse; everything else is
            // logged with the error body read just above.
            if (isSuccessful()) {
                if (shouldProcessResponse(conn)) {
                    onResponse(conn);
                } else {
                    return false;
                }
            } else {
                onHttpError(conn);
                AppLog.error("HttpRequest", "Accessing " + urlSafeString + ": HTTP Error " +
                        getStatusCode() + " - " + getErrorMessage() + " - " + getResponseBody());
                return false;
            }

            long end = System.currentTimeMillis();

            return true;
        } catch (SocketTimeoutException e) {

            // A timeout is the one exception that returns at once; the other catches fall through
            // to the closing return false.
            new RequestState(RequestState.TIMEOUT, -1);
            AppLog.error("HttpRequest", "msg: timed out runRequest(" + urlSafeString + ") threw: " + e);
            setErrorMessage("Connection timed out");
            return false;
        } catch (MalformedURLException e) {

            new RequestState(RequestState.MALFORMED_URL, -1);
            AppLog.errorWithThrowable("HttpRequest", "msg: malformed URL: " + urlSafeString, e);
            setErrorMessage("Connection timed out");
        } catch (SSLException e) {
            new RequestState(RequestState.SSL_ERROR, -1);
            AppLog.error("HttpRequest", "Error runRequest(" + urlSafeString + ") threw: " + e);
            setErrorMessage(e.getMessage());
        } catch (IOException e) {

            // After an I/O failure the status code and error body are recovered where possible,
            // and onResponse is still called when either exists, so subclasses see error payloads.
            // onResponse can receive a null connection here.
            new RequestState(RequestState.IO_ERROR, -1);
            AppLog.error("HttpRequest", "msg: error runRequest(" + urlSafeString + ") threw: " + e);
            if (conn != null) {
                try {
                    setStatusCode(conn.getResponseCode());
                } catch (IOException e1) {
                    AppLog.errorWithThrowable("HttpRequest", "runRequest", e);
                }
            }

            if (conn == null || conn.getErrorStream() == null) {
                responseBody = e.getMessage();
            } else {
                readErrorBody(conn);
            }

            if (getStatusCode() != 0 || !TextUtils.isEmpty(getResponseBody())) {
                try {
                    onResponse(conn);
                } catch (IOException e2) {
                    AppLog.errorWithThrowable("HttpRequest", "runRequest", e2);
                }
            }
        } catch (Throwable t) {
            new RequestState(RequestState.GENERIC_ERROR, -1);

            AppLog.error("HttpRequest","msg: runRequest(" + urlSafeString + ") threw: " + t);
            setErrorMessage(t.getMessage());
            // "Connection timed out" is only used when no connection was created and the throwable
            // carried no message.
            if (conn == null && getErrorMessage() == null) {
                setErrorMessage("Connection timed out");
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Leaves responseBody untouched when there is no connection or no error stream, so a body
     * already stored is kept.
     */
    protected final void readErrorBody(HttpURLConnection conn) {

        if (conn == null) {
            return;
        }

        InputStream errorStream = conn.getErrorStream();

        if (errorStream == null) {
            return;
        }

        try (BufferedSource buffer = Okio.buffer(Okio.source(errorStream))) {
            responseBody = buffer.readUtf8();
        } catch (IOException e) {
            AppLog.errorWithThrowable("HttpRequest", "HttpRequest", e);
        }
    }

    protected abstract void onComplete(final boolean success);

    /**
     * Blocks until runRequest finishes, so run must be called off the UI thread.
     */
    @Override
    public final void run() {
        final Date start = new Date();
        onComplete(runRequest());
    }

    /**
     * App headers are added only for hosts equal to, or a subdomain of, one of two fixed domains;
     * other hosts get no credentials.
     */
    public final void applyCredentials(HttpURLConnection conn) {
        URL url = conn.getURL();
        String host = url.getHost();

        boolean isEventBase =
                AppUtil.hasText(host) && (isHostOrSubdomain(host, "pritelor.com") || isHostOrSubdomain(host, "evba.ca"));

        if (isEventBase) {
            final AppHeadersProvider headers = new AppHeadersProvider(credentials);

            for (Map.Entry<String, String> entry : headers.headers().entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The required dot keeps look-alike hosts out: "api.domain" matches "domain" while
     * "otherdomain" does not. Lower-casing with Locale.ROOT makes the match case-insensitive under
     * any device locale.
     */
    private static boolean isHostOrSubdomain(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    public String getHttpMethod() {
        // Use POST by default
        return HttpMethod.POST.name();
    }

    /**
     * Pairs a stage constant with an HTTP code, using -1 as the code for failures that happen
     * before a response arrives.
     */
    public static class RequestState {
        public static final int HANDLING_RESPONSE = 4;
        public static final int IO_ERROR = 2;
        public static final int SSL_ERROR = 5;
        public static final int GENERIC_ERROR = 3;
        public static final int TIMEOUT = 0;
        public static final int MALFORMED_URL = 1;
        public int stage = -1;
        public int code;

        public RequestState(int stage, int code) {
            this.stage = stage;
            this.code = code;
        }

        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            } else if (o != null && RequestState.class == o.getClass()) {
                final RequestState rs = (RequestState) o;
                return stage == rs.stage && code == rs.code;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the two fields compared by equals; for example stage 4 with code 200 hashes
            // to 31 * 4 + 200 = 324.
            int result = stage;
            result = 31 * result + code;
            return result;
        }
    }

    public enum HttpMethod {
        PUT,
        GET,
        POST,
        DELETE,
        HEAD,
        TRACE,
        CONNECT,
        OPTIONS
    }
}
