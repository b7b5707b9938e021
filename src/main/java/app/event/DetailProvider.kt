package app.event

import app.clusterapi.EventDTO
import io.reactivex.FlowableTransformer

/**
 * Turns a stream of search queries into the events that match them.
 */
interface DetailProvider : FlowableTransformer<String, EventDTO>
