/*
 * An empty type that declares no fields or methods of its own.
 */
package app.events;

public class PlaceholderItem {
}
