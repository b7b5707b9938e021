/*
 * Fixes BaseViewModel to AuthAction intents, LoginViewState state and SignInAction results for
 * login.
 */
package login

import app.login.LoginViewState
import app.login.SignInAction
import app.login.action.AuthAction
import viewmodel.BaseViewModel

abstract class LoginViewModel : BaseViewModel<AuthAction, LoginViewState, SignInAction>()
