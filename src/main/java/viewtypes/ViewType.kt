/*
 * A closed set of three singleton view types: standard, compact and expanded.
 */
package viewtypes

sealed interface ViewType {
  object ViewTypeStandard : ViewType
  object ViewTypeCompact : ViewType
  object ViewTypeExpanded : ViewType
}
