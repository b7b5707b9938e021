/*
 * HTTP response holding the status code, message, headers and an optional body stream. The body is
 * read on the first getBody call and decompressed when Content-Encoding is exactly "gzip". It is
 * then cached, so later calls return the same string without touching the stream again.
 */
package app.oauth2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import util.codec.StreamUtils;

public class Response {
    private String body;
    private final int code;
    private final Map<String, String> headers;
    private final String message;
    private InputStream stream;

    private Response(int code, String message, Map<String, String> headers) {
        this.code = code;
        this.message = message;
        this.headers = headers;
    }

    public Response(int code, String message, Map<String, String> headers, InputStream stream) {
        this(code, message, headers);
        this.stream = stream;
    }

    private String readBody() throws IOException {
        // With no stream the body stays null, so every getBody call comes back here and returns
        // null.
        if (this.stream == null) {
            return null;
        }
        if ("gzip".equals(getHeader("Content-Encoding"))) {
            this.body = StreamUtils.readGzipString(this.stream);
        } else {
            this.body = StreamUtils.readString(this.stream);
        }
        return this.body;
    }

    public String getBody() throws IOException {
        String cachedBody = this.body;
        return cachedBody == null ? readBody() : cachedBody;
    }

    public int getCode() {
        return this.code;
    }

    public String getHeader(String name) {
        return this.headers.get(name);
    }

    public String toString() {
        // The body appears only if it was already read; building this string never triggers a
        // read.
        return "Response{code=" + this.code + ", message='" + this.message + "', body='" + this.body + "', headers=" + this.headers + '}';
    }
}
