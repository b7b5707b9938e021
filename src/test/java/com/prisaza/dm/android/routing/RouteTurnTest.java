package com.prisaza.dm.android.routing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The route builder's split of a walk at its turns: a sharp turn starts a new part, a mild one doesn't. */
public class RouteTurnTest {

    private static int partsTurningBy(double degrees) {
        double angle = Math.toRadians(degrees);
        Router.Point[] points = {new Router.Point(0, 0), new Router.Point(10, 0),
                new Router.Point(10 + 10 * Math.cos(angle), 10 * Math.sin(angle))};
        Router.Edge[] edges = {new Router.Edge(10, Router.Edge.EDGE_PEDESTRIAN), new Router.Edge(10, Router.Edge.EDGE_PEDESTRIAN)};
        return new DefaultRouteBuilder().buildRoute(null, points, edges).getParts().size();
    }

    @Test
    public void splitsAtSharpTurnsOnly() {
        // Departure and arrived: a turn of 30 degrees stays in the walk.
        assertEquals(2, partsTurningBy(30));
        // A right-angle turn opens a part of its own between them.
        assertEquals(3, partsTurningBy(90));
    }
}
