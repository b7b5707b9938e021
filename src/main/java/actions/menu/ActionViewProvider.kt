package actions.menu

import action3.Action2
import action3.ActionRegistry
import action3.ActionStyle
import action2.createViewModel
import l4.TagKeys
import com.pritelor.actions.integration.view.ActionViewRow
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * This class provides views to the action row, potentially pooling them as needed.
 *
 * Constructed with an [ActionRegistry] for actions and a pool of views.
 */
class ActionViewProvider(
    private val registry: ActionRegistry,
    private val pool: ActionViewPool = ActionViewPool()
) {
    /**
     * Both must be assigned before obtainActionView or bindActionView runs. The row's context
     * creates new views, and the styleable is applied to every bound view.
     */
    lateinit var actionRowView: ActionViewRow
    lateinit var styleable: ActionItemView.Styleable

    /**
     * Get an [ActionItemView] with the given style for the given action.
     *
     * If no [ActionItemView] is available in the pool, this will create a new one.
     */
    fun obtainActionView(style: ActionStyle, action: Action2): ActionItemView {
        // A pooled view of the same style is reused before a new one is created. Either way it is
        // rebound, so old content never carries over.
        val actionView = pool.acquire(style) ?: ActionItemView(actionRowView.context)
        bindActionView(style, action, actionView)
        return actionView
    }

    fun bindActionView(style: ActionStyle, action: Action2, actionView: ActionItemView) {
        val elementViewDefinition = createViewModel(registry, style, action)

        actionView.styleable = styleable
        // The style is stored as a view tag so the view can later be matched to the pool for its
        // style.
        actionView.setTag(TAG_STYLE, style)
        actionView.setViewDefinition(elementViewDefinition)
    }

    companion object {
        private val TAG_STYLE = TagKeys.STYLE
    }

    /**
     * initialCapacity is accepted but not read by any of the code here.
     */
    class ActionViewPool(initialCapacity: Int = 15) {
        /**
         * Pools of ActionView objects, indexed by their [ActionStyle].
         */
        private val viewsByStyle: MutableMap<ActionStyle, LinkedList<ActionItemView>> = LinkedHashMap()

        /**
         * Tries to get a view from the view pool matching the given action style.
         *
         * If none are available, returns null.
         */
        fun acquire(style: ActionStyle): ActionItemView? {
            // Returns null when the style has no list or its list is empty. poll removes the
            // returned view, so a view is never handed out twice.
            return viewsByStyle[style]?.poll()
        }
    }
}
