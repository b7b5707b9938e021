/*
 * Kotlin extensions on the SDK MapView that turn view-model locations into routes, look up
 * features, measure point spans and move the camera. A floor level and a height are converted both
 * ways through mapLevelHeight. zoomToPoints calls getPointsSpanDistance to size the camera and
 * then setMapLevel to switch floors, while the route and lookup helpers consume or produce
 * NavigationLocationViewModel data.
 */
package app.lanbemex

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selbero.azimov.R
import app.map.model.MapNavigationViewModel
import app.map.model.NavigationLocationViewModel
import com.prisaza.dm.android.mapsdk.HDMRoutingPathFeature
import com.prisaza.dm.android.mapsdk.HDMVec3
import com.prisaza.dm.android.mapsdk.MapView
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Router
import kotlin.math.roundToInt

fun MapView.navigateRouteBetween(
        navigationViewModel: MapNavigationViewModel
): MapRouteInfo? {
    // Stays null unless the destination and origin both have a location and a level, and also when
    // the calculated path carries no mapRouteInfo.
    var routeInfo: MapRouteInfo? = null
    if (navigationViewModel.destination?.location != null &&
            navigationViewModel.destination?.level != null &&
            navigationViewModel.origin?.location != null &&
            navigationViewModel.origin?.level != null) {
        // Destination is passed first and origin second; each level becomes a z height, so level 2
        // gives 2 * mapLevelHeight.
        val routePath: HDMRoutingPathFeature = CalculateRouteBetweenPoints(
                HDMVec3(
                        navigationViewModel.destination!!.location!!.longitude,
                        navigationViewModel.destination!!.location!!.latitude,
                        (navigationViewModel.destination!!.level!! * mapLevelHeight).toDouble()
                ),
                HDMVec3(
                        navigationViewModel.origin!!.location!!.longitude,
                        navigationViewModel.origin!!.location!!.latitude,
                        (navigationViewModel.origin!!.level!! * mapLevelHeight).toDouble()
                )
        )
        // Navigation starts with user tracking mode set to none, even when the path later yields
        // no route info.
        navigateWithPath(routePath, MapView.HDMUserTrackingMode.HDMUserTrackingModeNone)
        routePath.mapRouteInfo?.let {
            routeInfo = it
        }
    }

    return routeInfo
}

fun MapView.getFeatureLocationBySerial(title: String?, originalSerial: String): NavigationLocationViewModel? {
    val id = locator.getFeatureIdByOriginalSerial(originalSerial)

    // A serial with no match yields id 0, which is treated as not found.
    if (id == 0L) {
        return null
    }

    val feature = locator.getFeatureById(id)
    val center = feature.center

    val location = Location("")
    location.longitude = center.longitude
    location.latitude = center.latitude
    // Height back to floor: toInt truncates toward zero, so a z of 2.7 * mapLevelHeight gives
    // level 2.
    val level = (center.z / mapLevelHeight).toInt()

    return NavigationLocationViewModel(
            title = title,
            location = location,
            level = level
    )
}

/**
 * Projects the points, taking x as longitude and y as latitude, and returns in metres the diagonal
 * of their bounding box; its corners need not be actual points.
 */
fun MapView.getPointsSpanDistance(points: List<Router.Point>): Float {
    val apiPoints = points.map {
        projectDisplayToApiCoordinate(
                HDMVec3(
                        it.x,
                        it.y,
                        it.floor.toDouble()
                )
        )
    }

    var maxX: Double = -Double.MAX_VALUE
    var maxY: Double = -Double.MAX_VALUE
    var minX: Double = Double.MAX_VALUE
    var minY: Double = Double.MAX_VALUE

    for (point in apiPoints) {
        if (maxX < point.x) maxX = point.x
        if (minX > point.x) minX = point.x

        if (maxY < point.y) maxY = point.y
        if (minY > point.y) minY = point.y
    }

    val maxPoint = Location("").apply {
        longitude = maxX
        latitude = maxY
    }

    val minPoint = Location("").apply {
        longitude = minX
        latitude = minY
    }

    return maxPoint.distanceTo(minPoint)
}

fun MapView.hideLogoAndAttribution() {
    // Hides every ImageView child, and a TextView child only when its text equals the
    // traffic_is_not_available string.
    for (i in 0..this.childCount) {
        val view = this.getChildAt(i)
        if (view is ImageView) {
            view.visibility = View.GONE;
        } else if (view is TextView) {
            if (view.text == context.getString(R.string.traffic_is_not_available)) {
                view.visibility = View.GONE
            }
        }
    }
}

/**
 * Centres the camera on the mean of the points and returns the map level afterwards; an empty list
 * leaves the camera alone and returns the current level.
 */
fun MapView.zoomToPoints(points: List<Router.Point>, radiusMultiplier: Double): Int {
    if (points.isEmpty()) return level
    stopAllCameraAnimations()
    var x = 0.0
    var y = 0.0
    var level = 0.0
    for (point in points) {
        x += point.x
        y += point.y
        level += point.floor.toDouble()
    }

    x = x / points.size
    y = y / points.size
    // Mean floor, e.g. floors 1 and 2 average to 1.5, which roundToInt turns into level 2 below.
    level = level / points.size
    // The multiplier scales the span, so 100 m with a multiplier of 1.2 becomes 120 m.
    val span = getPointsSpanDistance(points) * radiusMultiplier
    val point = projectDisplayToApiCoordinate(HDMVec3(x, y, level))
    // The projected z is scaled by mapLevelHeight before being passed as the height.
    moveToPosition(point.longitude, point.latitude, point.z * mapLevelHeight, span, true)
    setMapLevel(level.roundToInt())
    return this.level
}

/**
 * Assigns only when the level differs, so an unchanged level never invokes the setter.
 */
fun MapView.setMapLevel(selectedLevel: Int) {
    if (this.level != selectedLevel) {
        this.level = selectedLevel
    }
}
