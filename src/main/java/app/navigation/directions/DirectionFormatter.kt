/*
 * Contract for turning route parts into drawable icons and instruction text, and distances into
 * display strings.
 */
package app.navigation.directions

import androidx.annotation.DrawableRes
import com.prisaza.dm.android.routing.Route

interface DirectionFormatter {
  @DrawableRes
  fun iconFor(routePart: Route.RoutePart): Int
  fun instructionFor(routePart: Route.RoutePart): String
  fun formatDistance(distance: Double): String
}
