/*
 * Holds login options: passwordless login with its reCAPTCHA URI, and how forgot-password links
 * open.
 */
package auth

import android.net.Uri

data class AuthConfig(
    val usePasswordlessLogin: Boolean = false,
    val passwordlessLoginRecaptchaUri: String = "",
    val forgotPasswordUri: Uri? = null,
    val forgotPasswordOpenExternal: Boolean = false
)
