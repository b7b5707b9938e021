/*
 * Three size variants passed to ActionViewBinder.createView when building an action's view.
 */
package action3

enum class ActionStyle {
    Icon,
    Small,
    Large
}
