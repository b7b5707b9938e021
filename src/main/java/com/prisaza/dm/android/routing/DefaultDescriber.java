package com.prisaza.dm.android.routing;

/**
 * Describes a route part in words: departure, arrival, a change of floor or building, a turn or
 * going on; each text is a string resource (route_*) with an English default (Localization).
 */
public class DefaultDescriber implements Describer {
    private final Localization localization = new Localization();

    @Override
    public String describe(Route.RoutePart part) {
        int kind = part.getRouteKind();
        if (kind == Route.RoutePart.ROUTE_KIND_DEPARTURE) return localization.get("route_departure", "Start");
        if (kind == Route.RoutePart.ROUTE_KIND_ARRIVAL || kind == Route.RoutePart.ROUTE_KIND_ARRIVED) {
            return localization.get("route_arrival", "You have arrived");
        }
        if (part.IsChangingFloor()) {
            return part.IsGoingUp() ? localization.get("route_floor_up", "Go up to the next floor")
                    : localization.get("route_floor_down", "Go down to the next floor");
        }
        if (part.IsChangingBuilding()) {
            return part.IsEnteringBuilding() ? localization.get("route_enter_building", "Enter the building")
                    : localization.get("route_leave_building", "Leave the building");
        }
        if (part.getTurnDirection() == Route.RoutePart.TURN_LEFT) return localization.get("route_turn_left", "Turn left");
        if (part.getTurnDirection() == Route.RoutePart.TURN_RIGHT) return localization.get("route_turn_right", "Turn right");
        return localization.get("route_straight", "Go straight on");
    }
}
