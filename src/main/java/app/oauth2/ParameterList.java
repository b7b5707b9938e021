/*
 * Ordered list of parameters that allows duplicates. It renders them as an '&'-joined query string
 * and can attach that string to a URL.
 */
package app.oauth2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.codec.Assertions;

public class ParameterList {
    private final List<Parameter> parameters;

    public ParameterList() {
        this.parameters = new ArrayList();
    }

    public ParameterList(Map<String, String> map) {
        this();
        // A null or empty map leaves the list empty; otherwise the parameters follow the map's
        // iteration order.
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                this.parameters.add(new Parameter(entry.getKey(), entry.getValue()));
            }
        }
    }

    public void add(String key, String value) {
        this.parameters.add(new Parameter(key, value));
    }

    public String appendTo(String url) {
        Assertions.checkNotNull(url, "Cannot append to null URL");
        String queryString = toQueryString();
        // With no parameters the URL comes back untouched, without a dangling '?'.
        if (queryString.equals("")) {
            return url;
        }
        StringBuilder append = new StringBuilder().append(url);
        // Uses '?' only when the URL has none yet. "/p" with a=1 gives "/p?a=1", while "/p?z=9"
        // gives "/p?z=9&a=1".
        return append.append(url.indexOf('?') == -1 ? '?' : "&").append(queryString).toString();
    }

    public String toQueryString() {
        if (this.parameters.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Parameter next : this.parameters) {
            sb.append("&");
            sb.append(next.encode());
        }
        // Each entry is prefixed with '&' and the first character is then dropped, so a=1, b=2
        // goes from "&a=1&b=2" to "a=1&b=2".
        return sb.substring(1);
    }
}
