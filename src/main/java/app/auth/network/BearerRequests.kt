package app.auth.network

import okhttp3.Request

/**
 * Helper to decorate an existing [Request] with a Bearer access token
 */
fun Request.withBearerToken(token: String): Request {
    // Removing first guarantees a single Authorization header replacing any earlier one.
    return newBuilder()
        .removeHeader("Authorization")
        .header("Authorization", "Bearer $token")
        .build()
}
