/*
 * Holds the fields of an OAuth token response (access token, refresh token, lifetime, scope and
 * type) plus the raw response kept by Token. Equality and hashing use the same five fields and
 * ignore the raw response.
 */
package app.oauth2;

import java.util.Objects;

import util.codec.Assertions;

public class AccessToken extends Token {
    private String accessToken;
    private Integer expiresIn;
    private String refreshToken;
    private String scope;
    private String tokenType;

    public AccessToken(String accessToken, String refreshToken, Integer expiresIn, String scope, String tokenType, String rawResponse) {
        super(rawResponse);
        // Only accessToken goes through the null check; the other four values are stored as given
        // and may be null.
        Assertions.checkNotNull(accessToken, "access_token can't be null");
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.scope = scope;
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public Integer getExpiresIn() {
        return this.expiresIn;
    }

    public String getScope() {
        return this.scope;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AccessToken.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AccessToken accessToken = (AccessToken) obj;
        if (!Objects.equals(this.accessToken, accessToken.getAccessToken()) || !Objects.equals(this.refreshToken, accessToken.getRefreshToken()) || !Objects.equals(this.scope, accessToken.getScope()) || !Objects.equals(this.tokenType, accessToken.getTokenType()) || !Objects.equals(this.expiresIn, accessToken.getExpiresIn())) {
            return false;
        }
        return true;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public int hashCode() {
        // Starts from the access token hash plus 287, then multiplies by 41 before adding each
        // next field. Objects.hashCode turns a null field into 0, and the fields match those
        // compared in equals.
        return ((((((((Objects.hashCode(this.accessToken) + 287) * 41) + Objects.hashCode(this.refreshToken)) * 41) + Objects.hashCode(this.expiresIn)) * 41) + Objects.hashCode(this.scope)) * 41) + Objects.hashCode(this.tokenType);
    }
}
