/*
 * Implements the formatter from the config's instruction templates and level labels. Both the icon
 * and the text are picked by testing the route part in a fixed order: stairs and lifts first, then
 * turns, then building exits and entries, then the destination. Templates get their placeholder
 * filled with either the formatted distance or the entry floor's level label. Distances come out
 * in metres or feet depending on the config.
 */
package app.navigation.directions

import app.lanbemex.LanbeMexConfig
import app.lanbemex.R
import com.prisaza.dm.android.routing.Route
import com.prisaza.dm.android.routing.Router
import com.selbero.azimov.Controller
import kotlin.math.roundToInt

open class RouteDirectionFormatter(
  private val config: LanbeMexConfig
): DirectionFormatter {

  /**
   * Order matters: a part that both turns and leaves a building gets the turn icon. A zero-weight
   * part with no turn falls through to the building checks before it becomes the destination.
   */
  override fun iconFor(routePart: Route.RoutePart): Int {
    return when {
      routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoingUp() -> R.drawable.ic_stairs_up
      routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoinDown() -> R.drawable.ic_stairs_down
      routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoinDown() -> R.drawable.ic_lift_down
      routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoingUp() -> R.drawable.ic_lift_up
      routePart.turnDirection == Route.RoutePart.TURN_LEFT -> R.drawable.ic_turn_left
      routePart.turnDirection == Route.RoutePart.TURN_RIGHT -> R.drawable.ic_turn_right
      routePart.turnDirection == Route.RoutePart.TURN_NONE && routePart.weight > 0.toDouble() -> R.drawable.ic_straight
      routePart.IsLeavingBuilding() -> R.drawable.ic_leave_building
      routePart.IsEnteringBuilding() -> R.drawable.ic_enter_building
      else -> if (routePart.weight == 0.0) R.drawable.ic_destination else R.drawable.ic_straight
    }
  }

  override fun instructionFor(routePart: Route.RoutePart): String {
    return when {
      routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoingUp() -> {
        val levelName = config.stairsUpInstruction
        withLevelName(levelName, routePart.enterFloorId)
      }
      // Lift rides up and down use the same liftInstruction template; only the level label
      // differs.
      routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoinDown() -> {
        val levelName = config.liftInstruction
        withLevelName(levelName, routePart.enterFloorId)
      }
      routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoinDown() -> {
        val levelName = config.stairsDownInstruction
        withLevelName(levelName, routePart.enterFloorId)
      }
      routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoingUp() -> {
        val levelName = config.liftInstruction
        withLevelName(levelName, routePart.enterFloorId)
      }
      routePart.turnDirection == Route.RoutePart.TURN_LEFT -> {
        val jsonString = config.turnLeftInstruction
        withDistance(jsonString, routePart.weight)
      }
      routePart.turnDirection == Route.RoutePart.TURN_RIGHT -> {
        val jsonString = config.turnRightInstruction
        withDistance(jsonString, routePart.weight)
      }
      routePart.turnDirection == Route.RoutePart.TURN_NONE && routePart.weight > 0.0 -> {
        val jsonString = config.straightInstruction
        withDistance(jsonString, routePart.weight)
      }
      routePart.IsLeavingBuilding() -> config.leaveBuildingInstruction
      routePart.IsEnteringBuilding() -> config.enterBuildingInstruction
      else -> {
        if (routePart.weight == 0.0) {
          config.destinationInstruction
        } else {
          val jsonString = config.straightInstruction
          withDistance(jsonString, routePart.weight)
        }
      }
    }
  }

  /**
   * Replaces every occurrence of the placeholder; a template without it comes back unchanged.
   */
  open fun withDistance(rawString: String, distance: Double): String = rawString.replace("{:distance:}", formatDistance(distance))

  /**
   * Rounds to whole units. For example, 12.4 m gives 12 in metric, and in feet 12.4 × 3.28084 ≈
   * 40.68, which gives 41.
   */
  override fun formatDistance(distance: Double): String {
    return if(config.isMetric) {
      Controller.getAppContext().getString(R.string.MetersDistance, distance.roundToInt().toString())
    } else {
      // metres to feet
      Controller.getAppContext().getString(R.string.FeetDistance, (distance*3.28084).roundToInt().toString())
    }
  }

  /**
   * Fills the placeholder with the config's label for the floor id passed in, which the callers
   * take from enterFloorId.
   */
  open fun withLevelName(rawString: String, level: Int): String = rawString.replace("{:level-name:}", config.getLevelLabel(level))
}
