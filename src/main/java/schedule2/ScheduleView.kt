/*
 * Read-only model of a schedule screen: its tab, name, grouped items and sign-in state.
 */
package schedule2

interface ScheduleView {
    val scheduleTab: UrlTyped
    val description: String?
    val groupedItems: Map<ScheduleGroup, List<ScheduleItem>>
    val authenticationState: AuthenticationState?
    val name: String
}
