/*
 * Handles the contact-me screen's two intents and turns each into a stream of result actions for
 * the base view model. An Idle intent yields a single DisplayView. A SubmitContactMe intent calls
 * the contact API with the app token and emits ShowLoading first, then one RequestComplete. Before
 * a response is mapped, a key built from the reason and subtype is added to a string set in the
 * alternate preference store.
 */
package contactme

import app.contact.state.ContactMeAction as ContactMeResultAction
import app.contact.state.ContactMeState
import app.contactme.ContactMeResult as ContactMeResponse
import app.contactme.provider.ContactMeProvider
import app.contactme2.ContactMeAction
import app.contactrequest.LoadingState
import app.ui.details.PreferenceStore
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.StoreProvider
import io.reactivex.Observable

/**
 * The constructor provider is reached only through contactMeProviderComponent, so a subclass that
 * overrides that property replaces it for every request.
 */
open class ContactMePresenter(private val contactMeProvider: ContactMeProvider) : ContactMeBase() {

    /**
     * Holds the "contactRequests" string set that each mapped response adds to.
     */
    private val preferences: PreferenceStore = StoreProvider().getAlternateStore()

    protected open val contactMeProviderComponent: ContactMeProvider
        get() = contactMeProvider

    override val initialIntent: ContactMeAction
        get() = ContactMeAction.Idle()

    /**
     * The screen starts in the Failed loading state, before any intent has been processed.
     */
    override val initialState: ContactMeState
        get() = ContactMeState(loadingState = LoadingState.Failed)

    /**
     * Idle goes to bindDisplayView and SubmitContactMe goes to submitContact; both are open, so
     * subclasses can change either path.
     */
    override fun processIntent(intent: ContactMeAction): Observable<ContactMeResultAction> {
        return when(intent) {
            is ContactMeAction.Idle -> bindDisplayView(intent)
            is ContactMeAction.SubmitContactMe -> submitContact(intent)
        }
    }

    protected open fun bindDisplayView(intent: ContactMeAction.Idle): Observable<ContactMeResultAction> {
        return Observable.create<ContactMeResultAction> {
            // Emits DisplayView once, then completes.
            it.onNext(ContactMeResultAction.DisplayView())
            it.onComplete()
        }
    }

    /**
     * A null subtype or null app token is sent as an empty string. Because onErrorReturn comes
     * after startWith, a failing call still shows ShowLoading first and then ends with
     * RequestComplete(false, "failed") instead of an error.
     */
    protected open fun submitContact(intent: ContactMeAction.SubmitContactMe): Observable<ContactMeResultAction> {
        return CoreModel.getInstance().getComponent(AppInfoProvider::class.java).let { infoProvider ->
            return infoProvider.let { e ->
                val provider = contactMeProviderComponent.api
                return provider
                    .contactMe (
                        intent.subtype ?: "",
                        intent.contactMeReason,
                        intent.objId,
                        e.appInfo.token ?: ""
                    )
                    .map {
                        // Runs once for each response the API observable emits.
                        submitContactRequest(intent, it)
                    }
                    .startWith(ContactMeResultAction.ShowLoading())
                    .onErrorReturn { contactRequestFailed(it) }
            }
        }
    }

    private fun submitContactRequest(
        intent: ContactMeAction.SubmitContactMe,
        result: ContactMeResponse): ContactMeResultAction {
        // Kotlin string templates print null as "null", so reason "billing" with a null subtype
        // gives the key "billingnull", although an empty string was sent to the API.
        val requestKey = "${intent.contactMeReason}${intent.subtype}"
        // The first request creates the set with one key. Later requests add to the set that
        // getStringSet returns, and only when that value can be cast to MutableSet.
        if (preferences.contains("contactRequests")) {
            val set = preferences.getStringSet("contactRequests", null) as? MutableSet<String>
            set?.add(requestKey)
        } else {
            preferences.putStringSet("contactRequests", hashSetOf(requestKey))
        }
        // Only the first argument depends on isSuccess(); the second is "approved" in both
        // branches.
        return if (result.isSuccess()) {
            ContactMeResultAction.RequestComplete(true, "approved")
        } else {
            ContactMeResultAction.RequestComplete(false, "approved")
        }
    }

    /**
     * Every Throwable gives the same result, and the throwable itself is not read.
     */
    private fun contactRequestFailed(it: Throwable) =
        ContactMeResultAction.RequestComplete(false, "failed")
}
