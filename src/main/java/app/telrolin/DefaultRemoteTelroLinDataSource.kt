package app.telrolin

import android.accounts.NetworkErrorException
import app.lanbemex.emitError
import app.util.ApiSigning
import app.util.AppLog
import app.venuemap.MapProject
import com.prisaza.dm.android.utils.TelroLin
import com.prisaza.dm.android.utils.MapDownloader
import com.selbero.azimov.Controller
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import java.io.InterruptedIOException
import mapdata.TimeParser
import mapdata.RouteResult

class DefaultRemoteTelroLinDataSource(private val timeParser : TimeParser = TimeParser()) : RemoteTelroLinDataSource {

    /**
     * Download and install the given map
     *
     * @param source [SingleEmitter] to pass the result on
     * @param map [TelroLin] to download
     */
    private fun downloadAndInstall(source: SingleEmitter<RouteResult>, map: TelroLin) {
        // An interrupted download counts as incomplete and is reported as a network error instead
        // of being thrown.
        val isDownloadCompleted = try {
            MapDownloader.downloadAndInstallMap(Controller.getAppContext(), map)
        } catch (interruptedIO: InterruptedIOException){
            AppLog.verbose(TAG,"Downloading interrupted.")
            false
        }
        if (isDownloadCompleted) {
            source.onSuccess(RouteResult.Success(map))
        } else {
            source.emitError(NetworkErrorException("Failed to download"))
        }
    }

    /**
     * Download a .telrolin file from the telrolin service that matches the given values
     *
     * @param mapProject Defines the .telrolin file by specifying account, project, timestamp, etc
     *
     * @return a [Single] returning a [RouteResult] that represents the result of the query
     */
    override fun downloadMatchingMap(mapProject: MapProject): Single<RouteResult> =
        Single.create { source: SingleEmitter<RouteResult> ->
            if (!ApiSigning.isNetworkAvailable()) {
                source.emitError(NetworkErrorException("No internet"))
                return@create
            }

            try {
                val downloader = MapDownloader(
                    Controller.getAppContext(),
                    mapProject.baseUrl,
                    mapProject.customer,
                    mapProject.isLive
                )
                val fetchedMaps = downloader.fetchAvailableMaps()
                // A map matches only when the project name and the parsed update time both equal
                // the requested values; the first match wins.
                val requestedMap = fetchedMaps?.firstOrNull {
                    it.projectName == mapProject.project &&
                            timeParser.parse(it.updated) == mapProject.creationDate
                }
                if (requestedMap != null) downloadAndInstall(source, requestedMap)
                else source.emitError(IllegalArgumentException("No map exists with given values"))
            } catch (ioException: IOException) {
                source.emitError(ioException)
            } catch (illegalArgument : IllegalArgumentException) {
                source.emitError(illegalArgument)
            }

        }

    /**
     * Load the latest available .telrolin file of the specified project
     *
     * @param mapProject Defines the .telrolin file by specifying account, project, timestamp.
     * Priority work down the hierarchy of account -> project -> timestamp.
     * Check specifically for the set boolean value.
     * This makes it possible to call this method with just set account and set project
     *
     * @return a [Single] returning a [RouteResult] that represents the result of the query
     */
    override fun loadLatestMap(mapProject: MapProject): Single<RouteResult> =
        Single.create { source: SingleEmitter<RouteResult> ->
            val downloader = MapDownloader(
                Controller.getAppContext(),
                mapProject.baseUrl,
                mapProject.customer,
                mapProject.isLive
            )
            // Installed maps are checked first so that a matching local map can be used.
            val installedMaps = TelroLin.getInstalledMaps(Controller.getAppContext())
            val matchingInstalledMaps =
                installedMaps.filter { telroLin: TelroLin ->
                    telroLin.customerName == mapProject.customer &&
                            telroLin.projectName == mapProject.project &&
                            telroLin.isLive == mapProject.isLive
                }
            // Of the installed maps with the same customer, project and live flag, the newest by
            // creation date is used.
            val newestMatchingMap = matchingInstalledMaps.maxByOrNull(TelroLin::creationDate)

            if (newestMatchingMap != null) {
                val updatedMap = downloader.checkForUpdate(newestMatchingMap)
                // An unchanged result from the update check means the installed map is current and
                // is returned without downloading.
                when (newestMatchingMap) {
                    updatedMap -> source.onSuccess(RouteResult.Success(newestMatchingMap))
                    else -> downloadAndInstall(source, updatedMap)
                }
            } else {
                // The network is checked only when nothing suitable is installed, since that path
                // has to fetch the list.
                if (!ApiSigning.isNetworkAvailable()) {
                    source.emitError(NetworkErrorException("No internet"))
                    return@create
                }

                val fetchedMaps = downloader.fetchAvailableMaps()
                // The remote fallback filters by project name only; customer and live come from
                // the downloader settings.
                val matchingMaps = fetchedMaps?.filter { telroLin: TelroLin -> telroLin.projectName == mapProject.project }
                val requestedMap = matchingMaps?.maxByOrNull(TelroLin::creationDate)
                if (requestedMap != null) downloadAndInstall(source, requestedMap)
                else source.emitError(IllegalArgumentException("No map exists with given values"))
            }
        }

    companion object {
        private const val TAG = "DefaultRemoteTelroLinDataSource"
    }
}
