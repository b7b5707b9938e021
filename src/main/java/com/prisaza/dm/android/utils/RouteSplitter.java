/*
 * Cuts a path of points joined by edges into Route.RoutePart pieces, starting a new part at each
 * floor change and building change. splitPath reads edges[j] as the edge from point j to point j+1
 * and tracks the previous floor, edge type and building. A floor change opens a transition part
 * that stays open while same-type edges keep changing floor and closes once the path stays on one
 * floor.
 */
package com.prisaza.dm.android.utils;

import android.util.Log;

import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;

import java.util.ArrayList;
import java.util.List;

public class RouteSplitter {

    private static final String TAG = "sdk::RouteSplitter";

    public class Scene {

    }

    private static Long bindToRoom(Scene scene , Router.Point point){
        return bindToType(scene, point, 6);
    }

    private static Long bindToBuilding(Scene scene, Router.Point point){
        return bindToType(scene, point, 0);
    }

    private static Long bindToType(Scene scene , Router.Point point, int type){
        return null;
    }

    /**
     * Null lists give an empty result; otherwise they are copied to arrays for the array overload.
     */
    public static List<Route.RoutePart> splitPath(Scene scene, List<Router.Point> points, List<Router.Edge> edges) {
        if (points == null || edges == null) {
            return  new ArrayList<>();
        }

        return splitPath(scene, (points.toArray(new Router.Point[points.size()])), (edges.toArray(new Router.Edge[edges.size()])));
    }

    /**
     * Needs at least points.length - 1 edges. Fewer than two points give an empty list; exactly
     * two give one part with both points, the first edge's weight and type, and the room bound to
     * the last point.
     */
    public static List<Route.RoutePart> splitPath(Scene scene, Router.Point[] points, Router.Edge[] edges) {
        List<Route.RoutePart> routeParts = new ArrayList<>();

        int length = points.length;

        if (length < 2){
            return routeParts;
        }

        Route.RoutePart routePart = new Route.RoutePart();
        routeParts.add(routePart);

        if (length == 2) {
            for (Router.Point item:points) {
                routePart.addPoint(item);
            }

            routePart.setWeight(edges[0].getWeight());
            routePart.setType(edges[0].getType());

            routePart.setRoomId(bindToRoom(scene , points[length - 1]));

            return routeParts;
        }  else  {
            Router.Point previousPoint = points[0];
            Router.Edge previousEdgeType = edges[0];

            routePart.addPoint(previousPoint);

            int previousPathLevelId = previousPoint.getFloor();
            int previousType = previousEdgeType.getType();
            Long previousBuildingId = bindToBuilding(scene , previousPoint);

            // true while the route is moving between floors
            boolean changingFloor = false;
            double weight = 0;

            // length now counts remaining edges, so the loop runs once per edge, with i on the
            // current point and j on the edge reaching it.
            length--;
            for (int i = 1, j = 0; length > 0; length--, i++, j++) {
                Router.Point currentPoint =  points[i];
                Router.Edge pathType =  edges[j];

                weight += pathType.getWeight();

                int currentPathLevelId = currentPoint.getFloor();
                int currentType = pathType.getType();
                Long currentBuildingId = bindToBuilding(scene , currentPoint);

                if (currentPathLevelId == previousPathLevelId){

                    // Back on one floor after a transition: the transition part is closed with the
                    // floor it entered, and a new part starts at the transition's last point,
                    // weighted from the current edge.
                    if (changingFloor){
                        routePart.setEnterFloorId(previousPathLevelId);

                        routePart = new Route.RoutePart();
                        routeParts.add(routePart);

                        routePart.addPoint(previousPoint);
                        changingFloor = false;
                        weight = pathType.getWeight();
                    }else if (currentBuildingId != null && ! currentBuildingId.equals(previousBuildingId)){
                        routePart.setLeaveBuildingId(previousBuildingId);
                        routePart.setEnterBuildingId(currentBuildingId);

                        // Skipped at the last point so no empty part trails the list.
                        if (length > 1) {
                            routePart.addPoint(currentPoint);
                            routePart.setWeight(weight);
                            routePart = new Route.RoutePart();
                            routeParts.add(routePart);
                            weight = 0.0;
                        }
                    }
                }else {
                    // Example: A and B on floor 1, C and D on floor 2, edges e0, e1, e2. At C the
                    // first part gets C copied onto floor 1, leaves floor 1 with e1's type, and a
                    // transition starts at B; at D it enters floor 2 and a part starts at C: [A,
                    // B, C'], [B, C], [C, D].
                    if (!changingFloor) {
                        routePart.addPoint(new Router.Point(currentPoint.getX(), currentPoint.getY(), previousPathLevelId));
                        routePart.setLeaveFloorId(previousPathLevelId);
                        routePart.setType(currentType);

                        routePart = new Route.RoutePart();
                        routeParts.add(routePart);
                        routePart.addPoint(previousPoint);
                        previousPathLevelId = currentPathLevelId;
                        previousType = currentType;
                        weight = pathType.getWeight();

                        changingFloor = true;
                    }else {
                        // Same-type edges extend the transition; a different type closes it and
                        // opens another from the previous point.
                        if (currentType == previousType) {
                            previousPathLevelId = currentPathLevelId;
                        }else {
                            routePart.setEnterFloorId(previousPathLevelId);

                            routePart = new Route.RoutePart();
                            routeParts.add(routePart);

                            routePart.addPoint(previousPoint);
                            routePart.setLeaveFloorId(previousPathLevelId);
                            routePart.setType(currentType);

                            previousType = currentType;
                            previousPathLevelId = currentPathLevelId;
                            weight = 0.0;
                        }
                    }
                }

                routePart.addPoint(currentPoint);
                routePart.setWeight(weight);
                previousPoint = currentPoint;

                // A point without a building id keeps the last known building, so it never counts
                // as a building change.
                if (currentBuildingId != null) {
                    previousBuildingId = currentBuildingId;
                }
            }
        }

        return routeParts;
    }

    private static void logDebug (String text){
        Log.d(TAG, text);
    }

    private static void logError (String text){
        Log.e(TAG, text);
    }

    private static void logWarning (String text){
        Log.w(TAG, text);
    }

    private static void logInfo (String text){
        Log.i(TAG, text);
    }
}
