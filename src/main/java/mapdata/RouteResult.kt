package mapdata

import com.prisaza.dm.android.utils.TelroLin

/**
 * Outcome of finding a map project's map, installed or downloaded; a failure is an Error value.
 */
sealed class RouteResult {
    data class Success(val map: TelroLin) : RouteResult()

    data class Error(val reason: Throwable) : RouteResult()
}
