/*
 * Java front end to a native routing library. Static native methods initialise map data, find a
 * path between two points, find a greedy multi-stop path and dump the graph's edges, and the
 * public wrappers pass their integer results through. The CalculateRoute* helpers fill a
 * MapRouteInfo with the native path, compute its 3-D length, run DefaultRouteBuilder without a
 * Binder, and then call setRoute to add descriptions. FLOOR_HEIGHT turns floor numbers into
 * vertical distance and is replaced by Init. The static initialiser calls Build.load and loads two
 * native libraries when the class is first used.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Router {

    private static final String TAG = "sdk::Router";

    /**
     * Vertical distance per floor, read by DistanceBetween and MapRouteInfo.toString; lengths
     * computed before Init use the default of 10.
     */
    public static float FLOOR_HEIGHT = 10f;

    public static class Point {

        public double _x;
        public double _y;
        public int _floor;

        public Point() {
            this(0, 0, 0);
        }

        public Point(double x, double y) {
            this(x, y, 0);
        }

        public Point(double x, double y, int floor) {
            _x = x;
            _y = y;
            _floor = floor;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (obj == this) {
                return true;
            } else if (!(obj instanceof Point)) {
                return false;
            }
            Point other = (Point)obj;
            // Exact double comparison, so coordinates that differ by rounding are unequal.
            return this._x == other._x && this._y == other._y && this._floor == other._floor;
        }

        public int getFloor() {
            return _floor;
        }

        public double getX() {
            return _x;
        }

        public double getY() {
            return _y;
        }

        public String toString() {
            return "{ " + _x + ", " + _y + ", " + _floor + " }";
        }
    }

    public static class Edge {

        /**
         * DefaultRouteBuilder compares these types to split a floor transition whenever the kind
         * of edge changes.
         */
        public static int EDGE_PEDESTRIAN = 0;
        public static int EDGE_STAIR = 1;
        public static int EDGE_LIFT = 2;
        public static int EDGE_UNKNOWN = 3;

        public double  _weight;
        public int     _type;

        public Edge(double weight, int type) {
            _weight = weight;
            _type = type;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (obj == this) {
                return true;
            } else if (!(obj instanceof Edge)) {
                return false;
            }
            Edge other = (Edge)obj;
            return this._weight == other._weight && this._type == other._type;
        }

        public int getType() {
            return _type;
        }

        public double getWeight() {
            return _weight;
        }

        public String toString() {
            return "{ w:" + _weight + ", t:" + _type + " }";
        }
    }

    /**
     * BindToHall returns a hall id for a position or null for none. BindToStand receives the
     * stands already used in this route and the part being closed.
     */
    public interface Binder {
        Long BindToHall(Router.Point position);
        Long BindToStand(Router.Point position, Set<Long> usedStands, Route.RoutePart part);
    }

    public interface RouteBuilder {
        Route buildRoute(Binder binder, List<Point> points, List<Edge> edges);
    }

    private static native int Init_Native(String dataPath, String cachePath);
    private static native int FindPath_Native1(Point source, Point destination, List<Router.Point> path);
    private static native int FindPath_Native2(Point source, Point destination, List<Router.Point> path, List<Router.Edge> edges);
    private static native int FindGreedyTSPPath_Native(Point source, List<Router.Point> destinations, List<Integer> order, List<Router.Point> solution);
    private static native int FindGreedyTSPPath_Native2(Point source, List<Router.Point> destinations, List<Integer> order, List<Router.Point> solution, List<Router.Edge> edges);
    private static native int GetAllEdges_Native(List<Point> solution);

    /**
     * Sets FLOOR_HEIGHT before native initialisation and returns the native status code unchanged.
     */
    public static int Init(String dataPath, String cachePath, float floorHeight){
        Log.d(TAG, "Init");
        Log.d(TAG, "Mapdata: " + dataPath);
        Log.d(TAG, "Caches: " + cachePath);
        FLOOR_HEIGHT = floorHeight;
        return Init_Native(dataPath, cachePath);
    }

    public static int FindPath(Point source, Point destination, List<Router.Point> path) {
        return FindPath_Native1(source, destination, path);
    }

    public static int FindPath(Point source, Point destination, List<Router.Point> path, List<Router.Edge> edges) {
        return FindPath_Native2(source, destination, path, edges);
    }

    public static int FindGreedyTSPPath(Point source, List<Router.Point> destinations, List<Integer> order, List<Router.Point> solution) {
        return FindGreedyTSPPath_Native(source, destinations, order, solution);
    }

    public static int FindGreedyTSPPath(Point source, List<Router.Point> destinations, List<Integer> order, List<Router.Point> solution, List<Router.Edge> edges) {
        return FindGreedyTSPPath_Native2(source, destinations, order, solution, edges);
    }

    public static int GetAllEdges(List<Point> solution) {
        return GetAllEdges_Native(solution);
    }

    /**
     * Reads allEdges as consecutive (start, end) pairs and merges each following edge whose start
     * equals the current end into one polyline part. Example: [A,B, B,C, D,E] gives parts A-B-C
     * and D-E.
     */
    public static Route GetWholeGraph() {
        ArrayList<Point> allEdges = new ArrayList<Point>();
        Router.GetAllEdges_Native(allEdges);
        Route route = new Route();
        Route.RoutePart part;
        int i = 0;
        int n = allEdges.size();
        while (i < n) {
            part = new Route.RoutePart();
            Router.Point p1 = allEdges.get(i++);
            Router.Point p2 = allEdges.get(i++);
            part.addPoint(p1);
            part.addPoint(p2);
            if (i < n) {
                // join following edges that continue from the last point
                while (i < n - 1 && p2.equals(allEdges.get(i))) {
                    p2 = allEdges.get(i + 1);
                    i += 2;
                    part.addPoint(p2);
                }
            }
            route.addPart(part);
        }

        return route;
    }

    /**
     * The status returned by FindPath is not checked. With fewer than two path points, buildRoute
     * returns a Route with no parts and no descriptions are added.
     */
    public static MapRouteInfo CalculateRouteBetweenPoints(Router.Point start, Router.Point end) {
        MapRouteInfo routingResult = new MapRouteInfo();
        routingResult.startPoint = start;
        routingResult.endPoint = end;
        Router.FindPath(start, end, routingResult.points, routingResult.edges);
        routingResult.length = Router.CalculateLength(routingResult.points);
        Route route = new DefaultRouteBuilder().buildRoute(null, routingResult.getPathPoints(), routingResult.getEdges());
        routingResult.setRoute(route);
        return routingResult;
    }

    /**
     * Routes each consecutive pair of input points and concatenates the legs. Each leg's first
     * point is removed because it repeats the point already added (the start point for the first
     * leg). Returns null for a null list or one with fewer than two points.
     */
    public static MapRouteInfo CalculateRouteBetweenPoints(List<Router.Point> points) {
        MapRouteInfo routingResult = null;
        if (points != null && points.size() >= 2) {
            routingResult = new MapRouteInfo();
            routingResult.startPoint = points.get(0);
            routingResult.endPoint = points.get(points.size() - 1);
            routingResult.points.add(routingResult.startPoint);
            Router.Point prevPoint = points.get(0);
            for (Router.Point currentPoint : points) {
                // Reference comparison: this skips the first element, since prevPoint starts as
                // that element, and any element that is the same object as its predecessor. Equal
                // but distinct Point objects are still routed.
                if (prevPoint != currentPoint) {
                    List<Router.Point> pointsPath = new ArrayList<Router.Point>();
                    List<Router.Edge> edgesPath = new ArrayList<Router.Edge>();
                    Router.FindPath(prevPoint, currentPoint, pointsPath, edgesPath);
                    if (pointsPath.size() > 0)
                        pointsPath.remove(pointsPath.get(0));
                    routingResult.points.addAll(pointsPath);
                    routingResult.edges.addAll(edgesPath);
                    prevPoint = currentPoint;
                }
            }
            routingResult.length = Router.CalculateLength(routingResult.points);
            Route route = new DefaultRouteBuilder().buildRoute(null, routingResult.getPathPoints(), routingResult.getEdges());
            routingResult.setRoute(route);
        }

        return routingResult;
    }

    /**
     * The native greedy solver chooses the visiting order of every point after the first; order is
     * filled by the solver and not stored in the result. The end point is the last point of the
     * returned path, so the solver must return at least one point or get(size-1) throws.
     */
    public static MapRouteInfo CalculateShortestRouteBetweenPoints(List<Router.Point> points) {
        MapRouteInfo shortestRoute = null;
        if (points != null && points.size() >= 2) {
            shortestRoute = new MapRouteInfo();
            List<Router.Point> destinations = new ArrayList<Router.Point>(points.size());
            destinations.addAll(points);
            shortestRoute.startPoint = destinations.remove(0);
            List<Integer> order = new ArrayList<Integer>();
            Router.FindGreedyTSPPath(shortestRoute.startPoint, destinations, order, shortestRoute.points, shortestRoute.edges);
            shortestRoute.length = Router.CalculateLength(shortestRoute.points);
            shortestRoute.endPoint = shortestRoute.points.get(shortestRoute.points.size() - 1);
            Route route = new DefaultRouteBuilder().buildRoute(null, shortestRoute.getPathPoints(), shortestRoute.getEdges());
            shortestRoute.setRoute(route);
        }

        return shortestRoute;
    }

    /**
     * Sums the 3-D distances between consecutive points; an empty or single-point path gives 0.
     */
    public static double CalculateLength(List<Router.Point> path) {
        double length = 0;
        Router.Point currentPoint;
        Router.Point prevPoint = null;
        for (Router.Point p : path) {
            currentPoint = p;
            if (prevPoint != null)
                length += Router.DistanceBetween(prevPoint, currentPoint);

            prevPoint = currentPoint;
        }

        return length;
    }

    /**
     * Euclidean distance with floors scaled by FLOOR_HEIGHT. For example, (0,0, floor 0) to (6,8,
     * floor 0) is 10, and (0,0, floor 0) to (0,0, floor 1) equals FLOOR_HEIGHT, which is 10 by
     * default.
     */
    public static double DistanceBetween(Router.Point point1, Router.Point point2) {
        double dX = Math.pow(point1.getX() - point2.getX(), 2);
        double dY = Math.pow(point1.getY() - point2.getY(), 2);
        double dZ = Math.pow(point1.getFloor() * FLOOR_HEIGHT - point2.getFloor() * FLOOR_HEIGHT, 2);
        return Math.sqrt(dX + dY + dZ);
    }

    static {

        // Runs once, before any native method can be called; the C++ shared runtime is loaded
        // before the map core library.
        Build.load();

        System.loadLibrary("c++_shared");
        System.loadLibrary("hdmmapcore");

    }
}
