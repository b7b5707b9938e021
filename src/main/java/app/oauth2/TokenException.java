/*
 * Exception for OAuth token errors. The enum names the error codes, and the constructor passes
 * only the raw response body on to OAuthException.
 */
package app.oauth2;

import java.net.URI;

import com.github.scribejava.core.exceptions.OAuthException;

public class TokenException extends OAuthException {

    public static enum ErrorCode {
        invalid_request,
        invalid_client,
        invalid_grant,
        unauthorized_client,
        unsupported_grant_type,
        invalid_scope,
        unsupported_token_type;

        private ErrorCode() {
        }
    }

    public TokenException(ErrorCode errorCode, String errorDescription, URI uri, String rawBody) {
        super(rawBody);
    }
}
