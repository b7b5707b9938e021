/*
 * Closed set of login-flow screens, each a singleton, so an exhaustive when needs no else.
 */
package app.login

sealed class ViewScreen {
    object Login : ViewScreen()
    object SignUp : ViewScreen()
    object ResetPassword : ViewScreen()
    object ForgotPassword : ViewScreen()
    object Splash : ViewScreen()
    object Onboarding : ViewScreen()
    object Home : ViewScreen()
}
