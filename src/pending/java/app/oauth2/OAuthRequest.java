/*
 * Collects an HTTP request: verb, URL, case-insensitive headers and two parameter lists.
 * addParameter puts each pair in the body list when the config permits a body, and in the query
 * list otherwise. getQueryUrl appends the query list to the URL, and getBodyBytes encodes the body
 * list unless raw body bytes are already set.
 */
package app.oauth2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.github.scribejava.core.exceptions.OAuthException;

import app.model.Verb;

public class OAuthRequest {
    private final OAuthConfig config;
    private byte[] bodyBytes;
    private String bodyString;
    private String charsetName;
    private File file;
    private final ParameterList bodyParams = new ParameterList();
    private final ParameterList queryParams = new ParameterList();
    private final String url;
    private Verb verb;
    /**
     * CASE_INSENSITIVE_ORDER makes "Content-Type" and "content-type" the same entry.
     */
    private final Map<String, String> headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    public interface ResponseParser<T> {
        /**
         * Turns a Response into a typed result; it may throw IOException, which Response.getBody
         * can raise.
         */
        T parse(Response response) throws IOException;
    }

    public OAuthRequest(Verb verb, String url) {
        // created and discarded, never stored
        new HashMap<>();
        this.config = verb;
        this.verb = verb;
        this.url = url;
    }

    public void addParameter(String key, String value) {
        if (this.config.isPermitBody()) {
            this.bodyParams.add(key, value);
        } else {
            this.queryParams.add(key, value);
        }
    }

    public byte[] getBodyBytes() {
        byte[] bArr = this.bodyBytes;
        // Preset bytes take priority. Otherwise the body parameters are encoded again on each
        // call, so a=1 and b=2 become the bytes of "a=1&b=2".
        if (bArr != null) {
            return bArr;
        }
        String query = this.bodyParams.toQueryString();
        try {
            return query.getBytes(getCharset());
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is wrapped in an unchecked OAuthException that names the
            // charset.
            throw new OAuthException("Unsupported Charset: " + getCharset(), e);
        }
    }

    public String getCharset() {
        String str = this.charsetName;
        // Falls back to the platform default charset when none is set.
        return str == null ? Charset.defaultCharset().name() : str;
    }

    public String getQueryUrl() {
        return this.queryParams.appendTo(this.url);
    }

    public File getFile() {
        return this.file;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Verb getVerb() {
        return this.verb;
    }

    public String getBodyString() {
        return this.bodyString;
    }

    public String getUrl() {
        return this.url;
    }

    public OAuthConfig getConfig() {
        return this.config;
    }

    public String toString() {
        return String.format("@Request(%s %s)", getConfig(), getUrl());
    }
}
