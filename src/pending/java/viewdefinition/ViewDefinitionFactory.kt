package viewdefinition

import android.content.Context
import actions.Action
import actions.ActionStyle

interface ViewDefinitionFactory {

    /**
     * Holds one process-wide factory that callers reach through the companion.
     */
    companion object {

        /**
         * Reading this before initialize has run throws UninitializedPropertyAccessException; only
         * initialize can set it.
         */
        lateinit var factory: ViewDefinitionFactory
            private set

        /**
         * Calling this again replaces the earlier factory for all later callers.
         */
        fun initialize(factory: ViewDefinitionFactory) {
            this.factory = factory
        }

    }

    fun createElement(action: Action, style: ActionStyle): ActionElementViewDefinition

    fun createElementWithContext(context: Context, action: Action, style: ActionStyle, definitionStyle: ViewDefinitionStyle): ActionElementViewDefinition

    fun createActionElement(action: Action, style: ActionStyle, definitionStyle: ViewDefinitionStyle): ActionElementViewDefinition

}
