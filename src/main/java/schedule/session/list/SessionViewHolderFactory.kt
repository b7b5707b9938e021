/*
 * Creates the list's session rows. Each call inflates the session layout and builds a
 * SessionViewHolder from the call's formatter, action provider, click callback and scope, plus the
 * semantics, style and action layout provider the factory holds. The factory reports
 * DefaultScheduleSessionViewModel as the only model class it serves.
 */
package schedule.session.list

import app.actions.layout.ActionLayoutProvider
import action3.Action2
import actions.menu.ActionViewProvider
import android.view.LayoutInflater
import android.view.ViewGroup
import com.selbero.azimov.R
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleItem
import app.schedule.style.ScheduleStyle
import app.semantics.Semantics

class SessionViewHolderFactory(private val semantics: Semantics, private val theme: ScheduleStyle, private val actionConfigProvider: ActionLayoutProvider) :
    ViewHolderFactory {
    /**
     * This list holds one class, and getViewModelClasses returns it unchanged.
     */
    private val types: List<KClass<out ScheduleItem>> = listOf(DefaultScheduleSessionViewModel::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewProvider,
        onActionClick: ((Action2) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ItemViewHolder<out ScheduleItem> {
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the view to the list. getLayoutConfig is called once per created holder. Because no
        // binder list is passed, the holder uses its default extraDataBinding.
        return SessionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_session, parent, false),
            dateFormatter,
            actionViewRecycler,
            onActionClick,
            backgroundScope,
            semantics,
            theme,
            actionConfigProvider.getLayoutConfig(),
        )
    }

    override fun getViewModelClasses(): List<KClass<out ScheduleItem>> = types
}
