/*
 * Resolves a map project to a route result. It prefers the local finder and falls back to a remote
 * download when the finder fails. Remote failures become RouteResult.Error values, so on those
 * paths the Single emits an error result instead of failing.
 */
package mapdata

import app.maps.MapFinder
import app.venuemap.MapProject
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.Single
import app.telrolin.RemoteTelroLinDataSource

internal class TelroLinRepositoryImpl(
    private val localTelroLinDataSource: MapFinder,
    private val remoteTelroLinDataSource: RemoteTelroLinDataSource
) : TelroLinRepository {

    override fun getTelroLin(mapProject: MapProject): Single<RouteResult> {
        if (mapProject.creationDate == null) {
            // Without a creation date the local data source is skipped
            return remoteTelroLinDataSource.loadLatestMap(mapProject).onErrorResumeNext { error ->
                Single.just(RouteResult.Error(error))
            }
        }

        // Any local error, not only a missing map, switches to downloadMatchingMap.
        return localTelroLinDataSource.find(mapProject)
            .onErrorResumeNext { error -> fallbackToRemote(mapProject, error) }
    }

    private fun fallbackToRemote(
        mapProject: MapProject,
        error: Throwable
    ): SingleSource<RouteResult> {
        return remoteTelroLinDataSource.downloadMatchingMap(mapProject).onErrorResumeNext { throwable ->
            Single.just(RouteResult.Error(throwable))
        }
    }

}
