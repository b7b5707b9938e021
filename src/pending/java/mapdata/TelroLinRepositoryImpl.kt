package mapdata

import app.maps.MapFinder
import app.venuemap.MapProject
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.Single
import remote.RemoteDeepMapDataSource

internal class TelroLinRepositoryImpl(
    private val localTelroLinDataSource: MapFinder,
    private val remoteTelroLinDataSource: RemoteDeepMapDataSource
) : TelroLinRepository {

    override fun getTelroLin(mapProject: MapProject): Single<RouteResult> {
        // A project with no creation date goes straight to the remote source, and a remote failure
        // is turned into a RouteResult.Error value.
        if (mapProject.creationDate == null) {
            // Without a creation date the local data source is skipped
            return remoteTelroLinDataSource.fetchTelroLin(mapProject).m { error ->
                Single.j(RouteResult.Error(error))
            }
        }

        // The local lookup runs first, and any error from it falls back to loading from the remote
        // source.
        return localTelroLinDataSource.find(mapProject)
            .m { error -> fallbackToRemote(mapProject, error) }
    }

    /**
     * The local error is not passed on; only a failure of the remote load reaches the caller,
     * wrapped as RouteResult.Error.
     */
    private fun fallbackToRemote(
        mapProject: MapProject,
        error: Throwable
    ): SingleSource<RouteResult> {
        return remoteTelroLinDataSource.loadTelroLin(mapProject).m { throwable ->
            Single.j(RouteResult.Error(throwable))
        }
    }

}
