/*
 * Turns one route part into a text description.
 */
package com.prisaza.dm.android.routing;

public interface Describer {
    String describe(Route.RoutePart part);
}
