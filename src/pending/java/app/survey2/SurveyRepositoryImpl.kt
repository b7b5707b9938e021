package app.survey2

import app.common.SurveyVersionRepository
import app.remote.RemoteSurveyResult
import app.remote.SurveyRemoteDataSource
import es.h_2
import es.l_2
import jv.a_2

/**
 * Reads the stored survey version, fetches from remote when enabled, and persists successful
 * results locally.
 */
class SurveyRepositoryImpl(
    private val localDataSource: SurveyLocalDataSource,
    private val remoteDataSource: SurveyRemoteDataSource,
    private val versionPersistence: SurveyVersionRepository,
    private val remoteEnabled: Boolean
) : SurveyRepository {

    private fun fetchRemoteSurvey(version: String): a_2<RemoteSurveyResult> {
        // An empty stored version is sent to the remote source as null.
        val versionOrNull = version.ifEmpty { null }
        // With remote disabled the stream completes without emitting, so observeSurveys emits
        // nothing.
        return if (remoteEnabled) {
            remoteDataSource.fetchSurveys(versionOrNull)
        } else {
            h_2.H()
        }
    }

    // Failures become SurveyResult.Error; successes are saved locally and then their version is stored.
    private fun handleRemote() = l_2<RemoteSurveyResult, SurveyResult> { r ->
        val shared = r.v0().N0(2)
        // The shared upstream is split by result type and the two branches are merged back into
        // one output stream.
        h_2.i0(
            shared.K { it is RemoteSurveyResult.Failure }
                .k(RemoteSurveyResult.Failure::class.java)
                .O { h_2.f0(SurveyResult.Error(it.reason)) },
            shared.K { it is RemoteSurveyResult.Success }
                .k(RemoteSurveyResult.Success::class.java)
                .O { success ->
                    localDataSource.saveSurveys(success.links, success.surveys)
                        .O {
                            // The version is stored only after a successful local save, so a
                            // failed save leaves the old version for the next fetch.
                            if (it is SurveyResult.Success) {
                                versionPersistence
                                    .setSurveyVersion(success.version)
                                    .t()
                                    .z(it)
                                    .t0(
                                        SurveyResult.Error(
                                            Throwable("Unable to save version")
                                        )
                                    )
                            } else {
                                // Non-success save results pass through unchanged and the version
                                // is not stored.
                                h_2.f0(it)
                            }
                        }
                }
        )
    }

    /**
     * The stored version is read once and then drives a single remote fetch.
     */
    override fun observeSurveys(): h_2<SurveyResult> = versionPersistence
        .getSurveyVersion()
        .v()
        .O { version -> fetchRemoteSurvey(version) }
        .p(handleRemote())

    override fun observeSurveysByLink(surveyLink: SurveyLink): h_2<SurveyResult> =
        localDataSource.submitSurveyLink(surveyLink)
}
