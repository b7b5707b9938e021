/*
 * Defines the output of route building: a Route is an ordered list of RouteParts. Each part
 * carries its points, accumulated weight, edge type, kind (on way, departure, arrival, arrived),
 * turn direction, and the floors and building ids it leaves and enters. The Is* queries derive
 * floor and building transitions from those leave/enter pairs. setEnterHallId and setLeaveHallId
 * write the building-id fields, and setStandId writes the room id, so each alias feeds the same
 * field its getter reads.
 */
package com.prisaza.dm.android.routing;

import java.util.ArrayList;
import java.util.List;

public class Route {

    public static class RoutePart {

        public static int ROUTE_KIND_ON_WAY = 1;
        public static int ROUTE_KIND_ARRIVAL = 2;
        public static int ROUTE_KIND_ARRIVED = 3;
        public static int ROUTE_KIND_DEPARTURE = 4;

        public static int TURN_NONE = 1;
        public static int TURN_LEFT = 2;
        public static int TURN_RIGHT = 3;

        /**
         * A null building id means no building on that side; IsEnteringBuilding, IsLeavingBuilding
         * and IsChangingBuilding depend on this.
         */
        public Long _enterBuildingId;
        /**
         * Floor ids default to 0, so a part whose floors were never set reports no floor change.
         */
        public int _enterFloorId;

        public Long _leaveBuildingId;
        public int _leaveFloorId;

        public Long _roomId;

        private int _kind = ROUTE_KIND_ON_WAY;
        private int _type;

        private int _turn = TURN_NONE;

        private double _weight;

        private ArrayList<Router.Point> _points;

        public static float Z_OFFSET = 0.05f;

        /**
         * Null-aware id comparison: two nulls are equal, null and non-null are not, and non-null
         * values are compared by value rather than by reference.
         */
        private static boolean equals(Long a, Long b) {
            if (a != null) return a.equals(b);
            return a == b;
        }

        public boolean IsChangingBuilding() {
            return !equals(_leaveBuildingId, _enterBuildingId);
        }

        public boolean IsChangingFloor() {
            return _leaveFloorId != _enterFloorId;
        }

        public boolean IsEnteringBuilding(){
            return _enterBuildingId != null;
        }

        /**
         * A lower floor number counts as down; for example, leaving floor 3 and entering floor 1
         * is going down.
         */
        public boolean IsGoinDown() {
            return _enterFloorId < _leaveFloorId;
        }

        public boolean IsGoingUp() {
            return _leaveFloorId < _enterFloorId;
        }

        public boolean IsLeavingBuilding() {
            return _leaveBuildingId != null;
        }


        public RoutePart() {
            _points = new ArrayList<Router.Point>();
            _roomId = null;
            _leaveBuildingId = null;
            _enterBuildingId = null;
        }

        public void addPoint(Router.Point p) {
            _points.add(p);
        }

        public Long getEnterBuildingId() {
            return _enterBuildingId;
        }

        public int getEnterFloorId() {
            return _enterFloorId;
        }

        /**
         * Throws IndexOutOfBoundsException on a part with no points, which is why
         * MapRouteInfo.getPointAtIndex checks for emptiness first.
         */
        public Router.Point getFirstPoint() {
            return _points.get(0);
        }

        /**
         * Returns the lowest floor among the points, or Integer.MAX_VALUE for a part with no
         * points.
         */
        public int getFloor() {
            int f = Integer.MAX_VALUE;
            for (Router.Point p : _points)
                f = Math.min(f, p.getFloor());
            return f;
        }

        public Long getLeaveBuildingId() {
            return _leaveBuildingId;
        }

        public int getLeaveFloorId() {
            return _leaveFloorId;
        }

        public Long getRoomId() {
            return _roomId;
        }

        public int getRouteKind() {
            return _kind;
        }

        /**
         * Returns the backing list, so changes made by the caller change the part.
         */
        public List<Router.Point> getRoutePoints() {
            return _points;
        }

        public int getTurnDirection() {
            return _turn;
        }

        public int getType() {
            return _type;
        }

        public double getWeight() {
            return _weight;
        }

        public void setEnterBuildingId(Long val) {
            _enterBuildingId = val;
        }

        public  void setEnterFloorId(int val) {
            _enterFloorId = val;
        }

        public void setEnterHallId(Long val) {
            setEnterBuildingId(val);
        }

        public void setLeaveBuildingId(Long val) {
            _leaveBuildingId = val;
        }

        public void setLeaveFloorId(int val) {
            _leaveFloorId = val;
        }

        public void setLeaveHallId(Long val) {
            setLeaveBuildingId(val);
        }

        public void setRoomId(Long val) {
            _roomId = val;
        }

        public void setRouteKind(int val) {
            _kind = val;
        }

        public void setStandId(Long val) {
            setRoomId(val);
        }

        public void setTurnDirection(int val) {
            _turn = val;
        }

        public void setType(int val) {
            _type = val;
        }

        public void setWeight(double val) {
            _weight = val;
        }

        public String toString() {
            return "{ Type: " + _type + "; Weight: " + _weight + "; Room:" + _roomId + "; Building:" + _enterBuildingId + "," + _leaveBuildingId + "; Floor:" + _enterFloorId + "," + _leaveFloorId + "}";
        }
    }

    private ArrayList<RoutePart> _parts;

    public Route() {
        _parts = new ArrayList<RoutePart>();
    }

    public void addPart(RoutePart part) {
        _parts.add(part);
    }

    /**
     * Returns the backing list; parts added through it become part of the route.
     */
    public ArrayList<RoutePart> getParts() {
        return _parts;
    }
}
