package app.location2

import location.ErrorInfo

/**
 * One result of a location lookup: a fix, or the error that kept it from being found. Errors are
 * values, so a stream of results goes on after one.
 */
sealed class LocationResult {
    data class Success(val locationDTO: LocationDTO) : LocationResult()

    data class Error(val errorInfo: ErrorInfo) : LocationResult()
}
