package surveys

import io.reactivex.Flowable

/**
 * Where the web surveys feature's surveys come from (the proxy's web surveys): each one in turn.
 */
interface SurveyRepository {
    fun getSurveys(): Flowable<SurveyItem>
}
