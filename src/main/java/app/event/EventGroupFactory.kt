package app.event

import app.clusterapi.EventDTO
import io.reactivex.FlowableTransformer
import io.reactivex.flowables.GroupedFlowable

/**
 * Splits a sorted stream of events into the groups of a list.
 */
interface EventGroupFactory {
    fun group(eventSort: EventSort): FlowableTransformer<EventDTO, GroupedFlowable<EventGroupKey, EventDTO>>
}
