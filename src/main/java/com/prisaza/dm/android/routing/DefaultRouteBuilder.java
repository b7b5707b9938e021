/*
 * Splits a routed polyline (points plus the edges between them) into a Route of parts that can be
 * described step by step. buildRoute walks the points once and carries four things: the current
 * floor, the current hall id from the optional Binder, a changingFloor flag, and an accumulated
 * weight `in`. A floor change, a hall change or a sharp turn closes the current part with the
 * weight gathered so far and opens a new part, usually starting at the shared point. The first
 * part is marked as departure, and the last walked part is marked as arrival when it carries
 * weight. A final one-point part is marked as arrived.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultRouteBuilder implements Router.RouteBuilder {

    /**
     * A turn is tested only when both the weight walked in the current part and the next edge's
     * weight reach this value, so short jogs never split a part.
     */
    public double _minWalkWeight;
    public double _maxStandDist;
    /**
     * Compared with the cosine of the angle between the incoming and outgoing direction; a lower
     * value needs a sharper turn to split.
     */
    public double _maxTurnAngleCos;

    public static final double kMaxStandDist = 20;
    public static final double kMaxTurnAngleCos = 0.5;
    public static final double kMinWalkWeight = 1;

    /**
     * Each shorter constructor chains to the four-argument form and fills the thresholds it omits
     * with the k constants.
     */
    public DefaultRouteBuilder() {
        this(kMaxStandDist);
    }

    public DefaultRouteBuilder(double maxStandDist) {
        this(maxStandDist, kMinWalkWeight);
    }

    public DefaultRouteBuilder(double maxStandDist, double minWalkWeight) {
        this(maxStandDist, minWalkWeight, kMaxTurnAngleCos);
    }

    public DefaultRouteBuilder(double maxStandDist, double minWalkWeight, double maxTurnAngleCos) {
        _maxStandDist = maxStandDist;
        _minWalkWeight = minWalkWeight;
        // The argument is the cosine itself; the default 0.5 splits at turns of 60 degrees or more.
        _maxTurnAngleCos = maxTurnAngleCos;
    }

    private static final String LOG_TAG = "DefaultRouteBuilder";

    public static void lv(String msg) {
        Log.v(LOG_TAG, msg);
    }

    public static void ld(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void li(String msg) {
        Log.i(LOG_TAG, msg);
    }

    /**
     * A null binder gives null, which the builder treats as being outside any hall (id 0).
     */
    private Long bindToHall(Router.Binder binder, Router.Point position) {
        if (binder == null) return null;
        return binder.BindToHall(position);
    }

    /**
     * Every caller ignores the returned id; the binder receives the shared usedStands set and the
     * part being closed.
     */
    private Long bindToStand(Router.Binder binder, Router.Point position, Set<Long> usedStands, Route.RoutePart part) {
        if (binder == null) return null;
        return binder.BindToStand(position, usedStands, part);
    }

    @Override
    public Route buildRoute(Router.Binder binder, List<Router.Point> points, List<Router.Edge> edges) {
        // Null lists give an empty Route; otherwise the lists are copied into arrays for indexed
        // access.
        if (points == null || edges == null) return new Route();
        return buildRoute(binder, points.toArray(new Router.Point[0]), edges.toArray(new Router.Edge[0]));
    }

    /**
     * edges[k] is read as the edge from points[k] to points[k+1]. With two or more points there
     * must be at least one edge, since edges[0] is read unconditionally.
     */
    public Route buildRoute(Router.Binder binder, Router.Point[] points, Router.Edge[] edges) {
        Route result = new Route();
        // Fewer than two points yields a route with no parts; the code below reads points[1] and
        // edges[0] before the loop.
        if (points.length < 2) return result;

        // One set is shared by every bindToStand call, so the binder sees the stands already used
        // earlier in this route.
        Set<Long> usedStandsIds = new HashSet<>();

        Route.RoutePart part = new Route.RoutePart();
        part.setRouteKind(Route.RoutePart.ROUTE_KIND_DEPARTURE);
        result.addPart(part);

        Router.Point point = points[0];
        part.addPoint(point);
        int currentFloor = point.getFloor();
        Long startHallId = bindToHall(binder, point);
        // Id 0 stands for "in no hall"; a null binding maps to it.
        long currentBuildingId = startHallId != null ? startHallId : 0;
        bindToStand(binder, point, usedStandsIds, part);
        Router.Point nextPoint = points[1];
        point = nextPoint;
        part.addPoint(point);
        // edges[0] joins points[0] and points[1], and its weight seeds the accumulator.
        Router.Edge edge = edges[0];
        double in = edge.getWeight();
        // true while the route is passing between floors
        boolean changingFloor = false;
        // The first step is handled before the loop. If it already changes floor, the departure
        // part is closed as the floor-change part and an empty part is opened with changingFloor
        // set.
        if (currentFloor != point.getFloor()) {
            part.setWeight(in);
            part.setLeaveFloorId(currentFloor);
            currentFloor = point.getFloor();
            part.setEnterFloorId(currentFloor);
            part.setType(edge.getType());
            part = new Route.RoutePart();
            result.addPart(part);
            changingFloor = true;
            in = 0;
        } else {
            // On a same-floor first step, entering a different hall or leaving a hall (id becomes
            // 0) closes the departure part and opens a fresh one.
            Long standId = bindToHall(binder, point);
            if (standId != null) {
                if (currentBuildingId != standId) {
                    part.setWeight(in);
                    bindToStand(binder, point, usedStandsIds, part);
                    part.setLeaveHallId(currentBuildingId);
                    currentBuildingId = standId;
                    part.setEnterHallId(currentBuildingId);
                    part = new Route.RoutePart();
                    result.addPart(part);
                    in = 0;
                }
            } else if (currentBuildingId != 0) {
                part.setWeight(in);
                bindToStand(binder, point, usedStandsIds, part);
                part.setLeaveHallId(currentBuildingId);
                part = new Route.RoutePart();
                result.addPart(part);
                currentBuildingId = 0;
                in = 0;
            }
        }

        // i indexes the next point and e the edge leading to it, so on entry point is points[i-2].
        // e is clamped, so an edges array shorter than points-1 reuses its last edge.
        for (int i = 2, e = 1; i < points.length; ) {

            edge = edges[Math.min(e++, edges.length - 1)];
            nextPoint = points[i++];

            // On the first floor-changing step, the walked part is closed and a transition part is
            // opened at the current point with the leave floor, enter floor and edge type. A later
            // change of edge type during the same transition (e.g. stair then lift) closes that
            // part and starts another at the current point.
            if (currentFloor != nextPoint.getFloor()) {
                if (!changingFloor) {
                    part.setWeight(in);
                    part = new Route.RoutePart();
                    result.addPart(part);
                    part.addPoint(point);
                    part.setLeaveFloorId(currentFloor);
                    part.setEnterFloorId(nextPoint.getFloor());
                    part.setType(edge.getType());
                    in = 0;
                    changingFloor = true;
                }
                if (edge.getType() != part.getType()) {
                    part.setWeight(in);
                    part.setLeaveFloorId(currentFloor);
                    part.setEnterFloorId(nextPoint.getFloor());
                    part.setType(edge.getType());
                    part = new Route.RoutePart();
                    result.addPart(part);
                    part.addPoint(point);
                    in = 0;
                }
                currentFloor = nextPoint.getFloor();
            } else {
                // The first same-floor step after a floor change closes the transition part and
                // starts a walking part at the arrival point. It then binds the hall again from
                // that point.
                if (changingFloor) {
                    part.setWeight(in);
                    part.setEnterFloorId(currentFloor);
                    part = new Route.RoutePart();
                    result.addPart(part);
                    part.addPoint(point);
                    Long enteredHallId = bindToHall(binder, point);
                    currentBuildingId = enteredHallId != null ? enteredHallId : 0;
                    in = 0;
                    changingFloor = false;
                }

                //Turn
                Router.Point prev = points[i - 3];
                // The turn test uses prev = points[i-3] as the point before point.
                boolean turn = false;
                // a is the direction into point and b the direction out. After normalising, aDotb
                // is the cosine of the turn and aXb its sine, positive for counter-clockwise.
                // Example: prev (0,0), point (10,0), next (10,10) give a=(10,0) and b=(0,10), so
                // aXb=100/100=1 and aDotb=0≤0.5; this is a turn, and TURN_LEFT is chosen. If
                // either vector has zero length, the division yields NaN, the comparison is false
                // and no turn is taken.
                if (in >= _minWalkWeight && edge.getWeight() >= _minWalkWeight) {

                    Router.Point a = new Router.Point(point.getX() - prev.getX(), point.getY() - prev.getY());
                    Router.Point b = new Router.Point(nextPoint.getX() - point.getX(), nextPoint.getY() - point.getY());

                    double aXb = a.getX() * b.getY() - b.getX() * a.getY();
                    double aDotb = a.getX() * b.getX() + a.getY() * b.getY();

                    aXb /= Math.sqrt(a.getX() * a.getX() + a.getY() * a.getY()) * Math.sqrt(b.getX() * b.getX() + b.getY() * b.getY());
                    aDotb /= Math.sqrt(a.getX() * a.getX() + a.getY() * a.getY()) * Math.sqrt(b.getX() * b.getX() + b.getY() * b.getY());

                    // The turn closes the current part and opens a new part at the corner point,
                    // so the turn direction is set on the part that starts there.
                    if (aDotb <= _maxTurnAngleCos) {
                        if (in >= _minWalkWeight) {
                            part.setWeight(in);
                            in = 0;
                            part = new Route.RoutePart();
                            result.addPart(part);
                            part.addPoint(point);
                        }
                        turn = true;
                        part.setTurnDirection(aXb < 0 ? Route.RoutePart.TURN_RIGHT : Route.RoutePart.TURN_LEFT);
                    }
                }
                //Turn <<

                //Hall | Craft | UnitedWithNeighbours
                Long hallId = bindToHall(binder, nextPoint);
                // Hall change on a same-floor step: if a turn just opened a part at this point,
                // the leave and enter halls are recorded on that part. Otherwise the current part
                // is closed, bound to a stand, and a new part starts that enters the new hall.
                if (hallId != null) {
                    if (currentBuildingId != hallId) {
                        if (turn) {
                            part.setLeaveHallId(currentBuildingId);
                            currentBuildingId = hallId;
                            part.setEnterHallId(currentBuildingId);
                        } else {
                            part.setWeight(in);
                            bindToStand(binder, point, usedStandsIds, part);
                            in = 0;
                            part.setLeaveHallId(currentBuildingId);
                            currentBuildingId = hallId;
                            part = new Route.RoutePart();
                            result.addPart(part);
                            part.setEnterHallId(currentBuildingId);
                            part.addPoint(point);
                        }
                    }
                } else if (currentBuildingId != 0) {
                    // Leaving a hall into no hall follows the same split as above, and
                    // currentBuildingId returns to 0 in both branches.
                    if (turn) {
                        part.setLeaveHallId(currentBuildingId);
                    } else {
                        part.setWeight(in);
                        bindToStand(binder, point, usedStandsIds, part);
                        in = 0;
                        part = new Route.RoutePart();
                        result.addPart(part);
                        part.setLeaveHallId(currentBuildingId);
                        part.addPoint(point);
                    }
                    currentBuildingId = 0;
                }
            }

            in += edge.getWeight();
            // Every step adds its edge weight to `in` and adds nextPoint to whichever part is
            // current after the splits above. A part's weight therefore counts the edges walked
            // since it opened.
            part.addPoint(nextPoint);
            point = nextPoint;
        }

        // `in` is 0 only when no positive edge weight followed the last split. For example, two
        // points whose single step splits the departure part leave `in` at 0, and no part is
        // marked as arrival.
        if (in > 0) {
            part.setWeight(in);
            part.setRouteKind(Route.RoutePart.ROUTE_KIND_ARRIVAL);
        }

        // Whenever there are at least two points, a final part is appended that holds only the
        // last point.
        part = new Route.RoutePart();
        result.addPart(part);
        part.setRouteKind(Route.RoutePart.ROUTE_KIND_ARRIVED);
        part.addPoint(points[points.length - 1]);

        return result;
    }
}
