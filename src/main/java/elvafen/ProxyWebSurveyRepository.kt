/*
 * Serves the proxy API's web surveys as a stream of survey items and publishes how many of them
 * are not completed. Each call to getSurveys reads the event code and request config first, and
 * each subscription then starts its own fetch in the coroutine scope. Each fetched survey is
 * mapped and emitted, and the incomplete ones are counted. On success the count is stored in the
 * "survey_count" preferences and pushed to surveyCountSubject. On failure the stream gets an error
 * and the count is reset to 0.
 */
package elvafen

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import com.pritelor.proxy.websurvey.Survey
import com.selbero.azimov.Controller
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.proxy.ProxyException
import app.proxy.ProxyHttpErrorException
import app.proxy2.ProxyApiConfigInfo
import app.proxy2.ProxyClient
import app.proxy2.ProxyService
import app.proxy.auth.ProxyAttendeeAuth
import surveys.SurveyItem
import surveys.SurveyRepository
import app.sync.AttendeeApi

open class ProxyWebSurveyRepository(
    /**
     * A proxy api service provider used to build the API instance and the request configuration.
     */
    val proxyApiServiceProvider: ProxyClient = ProxyClient(),
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()))
    : SurveyRepository {

    /**
     * A subject that can be used to emit number of unread surveys.
     */
    private val surveyCountSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * As a BehaviorSubject, it replays the latest count to each new subscriber.
     */
    val surveyCount: Observable<Int> = surveyCountSubject

    /**
     * The proxy API service, created lazily from the provider
     */
    val apiService: ProxyService by lazy { proxyApiServiceProvider.createProxyApi() }

    /**
     * The app information provider, used to look up the event code.
     */
    private val appInfoProvider: AppInfoProvider = CoreModel.getInstance().getComponent(AppInfoProvider::class.java)

    override fun getSurveys(): Flowable<SurveyItem> {
        val attendeeApi = AttendeeApi.getInstance()
        if(attendeeApi is ProxyAttendeeAuth) {
            attendeeApi.onAttached()
        }
        // A missing event code ends the call here with an error stream, so no request is built and
        // no fetch is started.
        val eventCode = appInfoProvider.appInfo.eventCode ?:
            return Flowable.error(Exception("Event code not found."))
        // The config is built once per getSurveys call and shared by every subscription to the
        // returned Flowable.
        val config = proxyApiServiceProvider.buildRequest()
        return Flowable.create({
            fetchSurveys(eventCode, config, it)
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Fetches surveys from the API
     */
    private fun fetchSurveys(eventCode: String, config: ProxyApiConfigInfo, source: FlowableEmitter<SurveyItem>) {
        // With the default scope the fetch runs on Dispatchers.Default, and the SupervisorJob
        // keeps one failed fetch from cancelling the others.
        coroutineScope.launch {
            var response : retrofit2.Response<ProxyWebSurveyResponse>? = null
            var e: Exception? = null

            try {
                // Only the two proxy exception types are caught; either one is kept so that it can
                // be reported as the stream's error.
                response = apiService.getWebSurvey(eventCode, config.ssoId, config.ssoToken)
            } catch(ex : ProxyException) {
                e = ex
            } catch(ex: ProxyHttpErrorException) {
                e = ex
            }

            var unreadCount = 0
            if(response != null && response.isSuccessful && response.body() != null) {
                val body = response.body()
                // When data or the survey list is null, nothing is emitted and the stored count is
                // 0.
                val surveys = body?.data?.surveys?.map {
                    mapSurvey(it)
                }
                surveys?.forEach { item ->
                    if(!source.isCancelled) {
                        source.onNext(item)
                    }
                    if(!item.completed) {
                        unreadCount++
                    }
                }
                val prefs = Controller.getAppContext().getSharedPreferences("survey_count", Context.MODE_PRIVATE)
                prefs.edit().putLong("last_check", System.currentTimeMillis()).apply()
                prefs.edit().putInt("unreadcount", unreadCount).apply()
                surveyCountSubject.onNext(unreadCount)
            } else {
                // When no exception was caught, as with a non-2xx response or a null body, a
                // generic exception is emitted instead.
                source.onError(e ?: Exception("Failed to retrieve surveys."))
                surveyCountSubject.onNext(0)
            }
            source.onComplete()
        }
    }

    /**
     * Maps a proxy survey into a plain survey item
     */
    private fun mapSurvey(survey: Survey): SurveyItem {
        // Only the exact status "completed" marks a survey as done; any other status counts as
        // unread.
        return SurveyItem(survey.name, survey.status == "completed", survey.url)
    }

    companion object

}
