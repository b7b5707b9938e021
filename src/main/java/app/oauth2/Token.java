/*
 * Serializable base for tokens that keeps the raw response text; getRawResponse throws
 * IllegalStateException instead of returning null when that text is null.
 */
package app.oauth2;

import java.io.Serializable;

public abstract class Token implements Serializable {
    private final String rawResponse;

    protected Token(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        String str = this.rawResponse;
        if (str != null) {
            return str;
        }
        throw new IllegalStateException("This token object was not constructed by ScribeJava and does not have a rawResponse");
    }
}
