package app.search;

/** The search results route that the core hands out: the plain {@link SearchRouteFactory}. */
public class DefaultSearchRouteFactory extends SearchRouteFactory {
}
