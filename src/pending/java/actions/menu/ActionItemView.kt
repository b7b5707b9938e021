package actions.menu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import action3.Action2

class ActionItemView @JvmOverloads constructor(context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ActionView(context,
    attrs,
    defStyleAttr) {


    /**
     * Default handler, so clicks that happen before a listener is set do nothing.
     */
    object NoOpActionHandler : Function1<Action2, Unit> {
        override fun invoke(action: Action2) {}
    }


    private var actionOnClickListener: Function1<Action2, Unit> = NoOpActionHandler

    override fun onActionClicked(view: View, action: Action2?, position: Int, itemInfo: Any?) {
        // A click with no action is ignored.
        action?.let(actionOnClickListener)
    }

    fun setActionOnClickListener(onClick: Function1<Action2, Unit> ) {
        actionOnClickListener = onClick
    }
}
