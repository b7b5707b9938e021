/*
 * Each message is looked up on every call through ClassNameHelper under its SEMANTICS_ key,
 * falling back to the built-in string resource of the same name. Nothing is cached here, so
 * callers get the current value.
 */
package login

import app.res2.ClassNameHelper
import com.selbero.azimov.R

/**
 * The log-in form's validation messages, each overridable through its "SEMANTICS_" key.
 */
object LoginValidationMessages {
    fun emptyUsername(): String = ClassNameHelper.getStringResDefault("SEMANTICS_login_empty_username_message", R.string.login_empty_username_message)
    fun emptyEmail(): String = ClassNameHelper.getStringResDefault("SEMANTICS_login_empty_email_message", R.string.login_empty_email_message)
    fun invalidEmail(): String = ClassNameHelper.getStringResDefault("SEMANTICS_login_invalid_email_message", R.string.login_invalid_email_message)
    fun emptyPassword(): String = ClassNameHelper.getStringResDefault("SEMANTICS_login_empty_password_message", R.string.login_empty_password_message)
}
