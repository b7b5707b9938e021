/*
 * Holds one backend login's access token, refresh token, user id and absolute expiry in epoch
 * milliseconds, built from a JSON response or from values restored from preferences.
 */
package com.pritelor.core.user;

import app.account.Account;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tokens of the app's own backend account, provider id "eb".
 */
public class AuthToken extends Account {

    public AuthToken(JSONObject json, long nowMillis) throws JSONException {
        token = json.getString("token");
        // The response gives a lifetime in seconds, which becomes an absolute time, e.g. seconds
        // 3600 at nowMillis 1000 gives expiresAt 3601000.
        expiresAt = nowMillis + TimeUnit.SECONDS.toMillis(json.getInt("seconds"));
        refreshToken = json.getString("refresh");
        userId = json.getJSONObject("user").getString("id");
    }

    @Override
    public String getProviderId() {
        return "eb";
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * UserManager uses this when restoring from preferences; expiresAt is already absolute and the
     * numeric id is stored as text.
     */
    AuthToken(long userId, String token, String refreshToken, long expiresAt) {
        this.userId = String.valueOf(userId);
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }
}
