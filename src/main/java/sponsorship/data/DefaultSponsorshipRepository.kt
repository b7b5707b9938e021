/*
 * Serves sponsorship data as a stream that replays the latest value. Each new app-info event code
 * triggers sendSponsorships, which emits the locally stored data, takes its expiry, then calls
 * checkRemote. checkRemote loads remotely once that expiry has passed, writes the result locally
 * and emits the stored copy. Both coroutines share the subject and nextCheckTime, and their
 * failures are only logged.
 */
package sponsorship.data

import app.loading.Loadable
import app.sponsorship2.SponsorshipData
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sponsorship3.SponsorshipSource

internal open class DefaultSponsorshipRepository(
    protected val remoteSource: Loadable,
    protected val localSource: SponsorshipSource,
    private val coroutineScope: CoroutineScope,
    private val appInfoProvider: AppInfoProvider
) : SponsorshipRepository {

    protected val sponsorshipSubject: BehaviorSubject<SponsorshipData> = BehaviorSubject.create()
    /**
     * Epoch milliseconds before which remote loads are skipped; the initial 0 lets the first check
     * run.
     */
    protected val nextCheckTime = AtomicLong(0)

    private val disposables = CompositeDisposable()

    /**
     * Lets only one caller register the app-info subscription, even under concurrent calls.
     */
    private val appInfoSubscribed = AtomicBoolean(false)

    override fun observeSponsorships(): Observable<SponsorshipData> {
        // The app-info subscription is registered only on the first call; after that
        // each call just triggers a remote check.
        if (appInfoSubscribed.compareAndSet(false, true)) {
            // The first appInfo value and each later change of eventCode reload local data and
            // then check the remote source.
            disposables.add(
                appInfoProvider.appInfoObservable.distinctUntilChanged { appInfo -> appInfo.eventCode }
                    .subscribe { sendSponsorships() }
            )
        } else {
            checkRemote()
        }

        // Consecutive values that are equal per equals are dropped for each subscriber.
        return sponsorshipSubject.distinctUntilChanged()
    }

    protected open fun checkRemote() {
        // For example, expires = now + 60000 suppresses remote loads for one minute.
        if (nextCheckTime.get() < System.currentTimeMillis()) {
            coroutineScope.launch(SyncExceptionHandler()) {
                // A null result leaves nextCheckTime unchanged, so the next call retries.
                val data = remoteSource.load() ?: return@launch
                nextCheckTime.set(data.expires)
                localSource.set(data)

                // Emits what the local source returns after storing, not the raw remote object.
                sponsorshipSubject.onNext(localSource.get())
            }
        }
    }

    protected open fun sendSponsorships() {
        coroutineScope.launch(PrefsExceptionHandler()) {
            // If this read throws, nothing is emitted and no remote check starts; the handler only
            // logs.
            val data = localSource.get()
            // Unexpired local data therefore suppresses the remote load triggered below.
            nextCheckTime.set(data.expires)
            sponsorshipSubject.onNext(data)

            // still check for updates
            checkRemote()
        }
    }

    /**
     * Logs remote-load failures at verbose level without rethrowing them.
     */
    private class SyncExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLog.verbose(
                TAG,
                "Caught exception during background sync: ${exception.message}"
            )
        }
    }

    /**
     * Logs local-read failures at verbose level without rethrowing them.
     */
    private class PrefsExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLog.verbose(
                TAG,
                "Caught exception retrieving sponsorships from prefs: ${exception.message}"
            )
        }
    }

    companion object {
        private const val TAG = "DefaultSponsorshipRepository"
    }
}
