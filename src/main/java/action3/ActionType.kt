/*
 * Identifies a kind of action, and ActionRegistry keys entries both by it and by its name.
 */
package action3

interface ActionType {
    val name: String
}
