/*
 * A final class with no members, so it holds nothing.
 */
package fusedlocation;

public final class LocationConstants {}
