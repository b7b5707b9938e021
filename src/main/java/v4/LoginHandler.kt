package v4

import androidx.fragment.app.Fragment
import app.ui.details.BooleanCallback
import io.reactivex.Observable

/** Signs the attendee in and out, with given credentials or through the login dialog. */
interface LoginHandler {
    fun login(username: String, password: String): Observable<Boolean>

    fun logout()

    fun startLogin(fragment: Fragment?, callback: BooleanCallback?)
}
