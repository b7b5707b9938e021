/*
 * Transition kinds a beacon log entry reports: arrival, dwell, departure.
 */
package app.beacon;

public enum GeofenceTransition {
    ARRIVAL, DWELL, DEPARTURE
}
