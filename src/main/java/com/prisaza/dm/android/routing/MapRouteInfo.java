/*
 * Holds one routing result: the endpoints, the point and edge lists that Router fills, the total
 * length, the Route built from them, and one description string per route part. Router fills the
 * public fields directly and then calls setRoute, which describes each part in order, so
 * pointDescriptions lines up with route.getParts() by index. The getters return the live lists and
 * objects, not copies.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MapRouteInfo {
    public static String TAG = "MapRouteInfo";
    public Router.Point startPoint = new Router.Point();
    public Router.Point endPoint = new Router.Point();
    public List<Router.Point> points = new ArrayList<Router.Point>();
    public List<Router.Edge> edges = new ArrayList<Router.Edge>();
    public Route route = new Route();
    public double length = 0;
    public List<String> pointDescriptions = new ArrayList<String>();
    public List<Long> lineIds = new ArrayList<Long>();
    public long pointSetId = -1;

    public static void lv(String msg) {
        Log.v(TAG, msg);
    }

    public static void ld(String msg) {
        Log.d(TAG, msg);
    }

    public static void li(String msg) {
        Log.i(TAG, msg);
    }

    public List<Router.Edge> getEdges() {
        return edges;
    }

    public Router.Point getEndPoint() {return endPoint;}

    public double getLength() {
        return length;
    }
    public long getPathCount() {
        return route.getParts().size();
    }
    public List<Router.Point> getPathPoints() { return points; }
    /**
     * Returns the first point of the route part at index. It returns null when the index is past
     * the end or that part has no points, and a negative index throws.
     */
    public Router.Point getPointAtIndex(int index) {
        Router.Point result = null;
        if (route.getParts().size() > index) {
            if (!route.getParts().get(index).getRoutePoints().isEmpty()) {
                result = route.getParts().get(index).getFirstPoint();
            }
        }
        return result;
    }

    public String getPointDescriptionAtIndex(int index) {
        String result = null;
        if (pointDescriptions.size() > index)
            result = pointDescriptions.get(index);
        return result;
    }

    public List<String> getPointDescriptions() {
        return pointDescriptions;
    }
    public Route getRoute() {
        return route;
    }
    public Router.Point getStartPoint() {
        return startPoint;
    }

    /**
     * Descriptions are appended to the existing list, so the list stays aligned with the parts
     * only if it was empty before this call.
     */
    public void setRoute(Route route) {
        this.route = route;
        Describer describer = new DefaultDescriber();
        for (Route.RoutePart part : this.route.getParts()) {
            String description = describer.describe(part);
            pointDescriptions.add(description);
        }
    }
    @Override
    public String toString() {
        li("Route length: " + String.valueOf(this.length));
        li("Points: " + String.valueOf(this.points.size()));
        for (Router.Point p : points) {
            li("Route point: " + p + " Map point: { " + p._x + ", " + p._y + ", " + p._floor * Router.FLOOR_HEIGHT + " }");
        }
        for (Router.Edge e : edges) {
            li("Route edge: " + e);
        }
        for (String description : pointDescriptions) {
            li("Route point description : " + description);
        }
        return super.toString();
    }

}
