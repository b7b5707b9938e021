/*
 * Lists the sign-in stages that a ScheduleView reports through authenticationState.
 */
package schedule2

enum class AuthenticationState { NOT_AUTHENTICATED, REQUESTED, AUTHENTICATING, AUTHENTICATED }
