package app.event2

import android.os.Bundle
import com.pritelor.multievent.view.list.StatefulEventListPresenter

/**
 * Makes the presenter of an event list for the list type that a request names.
 */
interface MapHelper {
    fun createAdapter(request: Bundle?): StatefulEventListPresenter
}
