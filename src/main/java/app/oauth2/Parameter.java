/*
 * Key/value pair for a query string or form body. encode joins the URL-encoded key and value with
 * '=', ordering sorts by key then value, and equality needs both to match.
 */
package app.oauth2;

import util.codec.UrlEncoder;

public class Parameter implements Comparable<Parameter> {
    private final String key;
    private final String value;

    public Parameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String encode() {
        return UrlEncoder.encode(this.key).concat("=").concat(UrlEncoder.encode(this.value));
    }

    public int compareTo(Parameter parameter) {
        int compareTo = this.key.compareTo(parameter.getKey());
        // Ties on key fall back to value, so a=1 sorts before a=2, and both sort before b=0.
        return compareTo == 0 ? this.value.compareTo(parameter.getValue()) : compareTo;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Parameter)) {
            return false;
        }
        Parameter parameter = (Parameter) obj;
        return parameter.getKey().equals(this.key) && parameter.getValue().equals(this.value);
    }

    public String getKey() {
        return this.key;
    }

    public int hashCode() {
        // Sum of both hashes, consistent with equals. A null key or value makes this method and
        // compareTo throw NullPointerException.
        return this.key.hashCode() + this.value.hashCode();
    }

    public String getValue() {
        return this.value;
    }
}
