package app.okta

import android.util.Base64
import java.security.SecureRandom

/** Random values for a sign-in request (its nonce): 16 random bytes, URL-safe Base64. */
class StateGenerator {
    fun generate(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
