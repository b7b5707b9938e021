/*
 * Open class that pairs an ActionType with a Boolean-returning function over Action2 values.
 */
package action3

open class Action(
    val actionType: ActionType,
    val function: (Action2) -> Boolean,
){

}
