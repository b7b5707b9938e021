/*
 * Factory contract for the login feature's input validator, user state store, email sender and
 * authenticator.
 */
package app.di

import auth2.InputValidator
import auth2.LoginAuthenticator
import auth2.LoginEmailSender
import auth2.UserStateProvider

interface ResourceProvider {
  fun createSession(): InputValidator
  fun createStore(): UserStateProvider
  fun createApi(): LoginEmailSender
  fun createAuthenticator(): LoginAuthenticator
}
