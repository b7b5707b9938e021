/*
 * Holds one HTTP response: status code, raw headers, body text, parsed data of type T and a
 * last-modified value. Instances can only be made through ResponseBuilder, which takes the status
 * up front and the other parts through chained setters; the private constructor then copies each
 * field. Status checks go to HttpStatus, except the rate-limit test, which compares with 429
 * directly.
 */
package app.network;

import java.util.List;
import java.util.Map;

import qq.HttpStatus;

/**
 * Represents the response from an API call.
 *
 * @param <T> data type
 */
public class Response<T> {

    private final int status;

    private final Map<String, List<String>> headers;

    private final String body;

    private final T data;

    private final long lastModified;

    public long getLastModified() {
        return lastModified;
    }

    public String getBody() { return body; }

    /**
     * Returns only the first value listed for the key. It returns null when headers were never
     * set, the key is absent or its list is empty. Key matching is whatever the supplied map's get
     * does, so case sensitivity depends on that map.
     */
    public String getHeader(final String key) {
        if (headers != null) {
            final List<String> values = headers.get(key);
            if (values != null && values.size() > 0) {
                return values.get(0);
            }
        }
        return null;
    }

    public T getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccessful() {
        return HttpStatus.isSuccessful(this.status);
    }

    public boolean isClientError() {
        return HttpStatus.isClientError(this.status);
    }

    public boolean isServerError() {
        return HttpStatus.isServerError(this.status);
    }

    public boolean isRateLimited() {
        return status == 429;
    }

    @Override
    public String toString() {
        // The parsed data is left out, so only the raw body, headers, status and timestamp appear.
        return "Response{"
                + "responseBody='" + body + '\''
                + ", responseHeaders=" + headers
                + ", status=" + status
                + ", lastModified=" + lastModified
                + '}';
    }

    private Response(final ResponseBuilder<T> builder) {

        this.status = builder.status;
        this.body = builder.body;
        // The builder's map reference is stored as is, so later changes to that map show through
        // this response.
        this.headers = builder.headers;
        this.lastModified = builder.lastModified;
        this.data = builder.data;
    }

    /**
     * Builder for the {@link Response}.
     *
     * @param <T> data type
     */
    public static class ResponseBuilder<T> {
        private final int status;
        private Map<String, List<String>> headers;
        private String body;
        private T data;
        /**
         * Stays 0 unless setLastModified is called.
         */
        private long lastModified = 0L;

        public ResponseBuilder(final int status) {
            this.status = status;
        }

        public Response<T> build() {
            return new Response<>(this);
        }

        public ResponseBuilder<T> setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public ResponseBuilder<T> setBody(String body) {
            this.body = body;
            return this;
        }

        public ResponseBuilder<T> setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public ResponseBuilder<T> setData(T data) {
            this.data = data;
            return this;
        }
    }
}
