/*
 * Shows the push message inbox as a list screen backed by an activity-scoped view model, with rows
 * built by PushMessageAdapter. onAttach creates the adapter, onCreateView inflates the layout, and
 * createRecyclerView and createEmptyView supply the list and empty views. While the fragment is
 * started, a receiver on clock ticks and clock changes redraws every row so relative sent times
 * stay current. onResume also redraws and reports any pending message to the screen tracker.
 * Scroll position goes to the view model as ListUpdate.PositionUpdate intents.
 */
package push.inbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.push.events.NotificationInboxEvent
import app.listupdate.ListUpdate
import app.push3.PushModule
import app.res2.LayoutRes
import app.res2.ResourceIds
import app.resources.ContextLabelSource
import app.screens.ScreenTracker
import com.pritelor.core.model.CoreModel
import com.pritelor.mvi.view.MviListFragment
import com.selbero.azimov.view.emptyview.EmptyView
import inbox.BaseInboxViewModel
import inbox.MessageViewModel
import inbox2.InboxAction
import inbox2.InboxViewState
import components.PushComponent
import push.PushScreen

open class PushInboxFragment : MviListFragment<MessageViewModel, ListUpdate, InboxViewState, InboxAction>() {
    protected open val appComponent: PushModule = CoreModel.getInstance().getComponent(PushModule::class.java)
    protected open val screenComponent: PushScreen = CoreModel.getInstance().getFeature(PushScreen::class.java)
    /**
     * Scoped to the activity, so fragments of the same activity share one instance; it is lazy
     * because requireActivity() throws before the fragment is attached.
     */
    override val viewModel: BaseInboxViewModel by lazy {
        ViewModelProvider(requireActivity(), screenComponent.createPushPresenter()).get(BaseInboxViewModel::class.java)
    }
    /**
     * Rows work out their relative time only when bound, so rebinding all of them on each tick
     * keeps labels such as minute counts from going stale.
     */
    protected open val timeTickReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Sends a null position once the position is restored, where saveScrollPosition sends the
     * first visible index.
     */
    override fun onPositionRestored() {
        viewModel.dispatchIntent(ListUpdate.PositionUpdate(null))
    }

    /**
     * Sets up two states on the same view, 0 with the normal empty text and -1 with the alternate
     * text; the cast throws if the id does not refer to an EmptyView.
     */
    override fun createEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<View>(ResourceIds.empty_view) as EmptyView
        val config = PushComponent()
        EmptyView.Builder.of(emptyView)
                .state(0)
                .message(config.emptyText())
                .build()
        EmptyView.Builder.of(emptyView)
                .state(-1)
                .message(config.alternateEmptyText())
                .build()
        return emptyView
    }

    override fun createRecyclerView(view: View): RecyclerView {
        return view.findViewById(ResourceIds.rv_push_inbox)
    }

    override fun saveScrollPosition(firstVisibleItemIndex: Int) {
        viewModel.dispatchIntent(ListUpdate.PositionUpdate(firstVisibleItemIndex))
    }

    /**
     * Tests if there is a pending message and dispatches a notification
     * inbox tracker event to the trackers.
     */
    protected fun dispatchPendingMessage() {
        // Copied to a local so the null check and the tracked value come from the same read.
        val navMessage = statusHolder
        if (navMessage != null) ScreenTracker.trackSecondary(NotificationInboxEvent(navMessage))
    }

    /**
     * The adapter needs context resources, so it is built here, before any view exists; the
     * formatter reads its fixed strings at this point.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val resources = context.resources
        val sentTimeFormatter = ResourceSentTimeFormatter(resources)
        val theme = ContextLabelSource(context)
        listViewAdapter = PushMessageAdapter(sentTimeFormatter, theme)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item, including any added by the activity, so this screen shows no options
        // menu entries.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_push_inbox, container, false)
    }

    /**
     * Redraws to catch up on time that passed while stopped, since the receiver is unregistered
     * then; the pending message is tracked on every resume.
     */
    override fun onResume() {
        super.onResume()
        listViewAdapter.notifyDataSetChanged()
        dispatchPendingMessage()
    }

    override fun onStart() {
        super.onStart()
        // TIME_TICK fires each minute and TIME_CHANGED on a manual clock change; this registration
        // is paired with the unregister in onStop.
        val timeChanged = IntentFilter()
        timeChanged.addAction(Intent.ACTION_TIME_TICK)
        timeChanged.addAction(Intent.ACTION_TIME_CHANGED)
        activity?.registerReceiver(timeTickReceiver, timeChanged)
    }

    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(timeTickReceiver)
    }
}
