/*
 * Declares a stream of authentication configs for the current user.
 */
package auth2

import auth.AuthConfig
import io.reactivex.Observable

interface UserStateProvider {
    fun observeUserState(): Observable<AuthConfig>
}
