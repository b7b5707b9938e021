/*
 * Reads the stored survey version, passes it to the remote fetch, and turns remote results into
 * local SurveyResult values. Each remote error becomes SurveyResult.Error. Each remote success is
 * saved through the local data source, and only after a successful save is its version stored.
 * Lookups by link go straight to the local source.
 */
package app.survey2

import app.common.SurveyVersionRepository
import app.survey3.SurveyRepository as SurveyRemoteDataSource
import app.survey3.SurveyResult as RemoteSurveyResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

class SurveyRepositoryImpl(
    private val localDataSource: SurveyLocalDataSource,
    private val remoteDataSource: SurveyRemoteDataSource,
    private val versionPersistence: SurveyVersionRepository,
    private val remoteEnabled: Boolean
) : SurveyRepository {

    private fun fetchRemoteSurvey(version: String): Publisher<RemoteSurveyResult> {
        // An empty stored version is sent to the remote source as null.
        val versionOrNull = version.ifEmpty { null }
        // With remote disabled the stream completes without emitting anything, so observeSurveys
        // produces no result at all.
        return if (remoteEnabled) {
            remoteDataSource.fetchSurveys(versionOrNull)
        } else {
            Flowable.empty()
        }
    }

    // Remote errors become SurveyResult.Error; successes are saved locally and then their version is stored.
    private fun handleRemote() = FlowableTransformer<RemoteSurveyResult, SurveyResult> { upstream ->
        val shared = upstream.publish().autoConnect(2)
        // The upstream is published, and autoConnect(2) connects it only once both filtered
        // branches below have subscribed, so the fetch runs once and every item reaches both
        // branches.
        Flowable.merge(
            shared.filter { it is RemoteSurveyResult.Error }
                .ofType(RemoteSurveyResult.Error::class.java)
                .flatMap { Flowable.just(SurveyResult.Error(it.reason)) },
            shared.filter { it is RemoteSurveyResult.Success }
                .ofType(RemoteSurveyResult.Success::class.java)
                .flatMap { success ->
                    localDataSource.saveSurveys(success.links, success.surveys)
                        .flatMap {
                            // A failed save result passes through unchanged and no version is
                            // written, so the next fetch still sends the old version.
                            if (it is SurveyResult.Success) {
                                // If storing the version emits nothing, defaultIfEmpty re-emits
                                // the save's success. An error there becomes a SurveyResult.Error
                                // instead of ending the stream.
                                versionPersistence
                                    .setSurveyVersion(success.version)
                                    .toFlowable<SurveyResult>()
                                    .defaultIfEmpty(it)
                                    .onErrorReturnItem(
                                        SurveyResult.Error(
                                            Throwable("Unable to save version")
                                        )
                                    )
                            } else {
                                Flowable.just(it)
                            }
                        }
                }
        )
    }

    override fun observeSurveys(): Flowable<SurveyResult> = versionPersistence
        .getSurveyVersion()
        .toFlowable()
        .flatMap { version -> fetchRemoteSurvey(version) }
        .compose(handleRemote())

    /**
     * This path touches only the local source; there is no remote fetch and no version check.
     */
    override fun observeSurveysByLink(surveyLink: SurveyLink): Flowable<SurveyResult> =
        localDataSource.submitSurveyLink(surveyLink)
}
