/*
 * Declares how ActionElementViewDefinition objects are made from an action and a style, optionally
 * with a Context and a ViewDefinitionStyle, and keeps one shared implementation in the companion.
 */
package viewdefinition

import android.content.Context
import action3.Action2
import action3.ActionStyle

interface ViewDefinitionFactory {

    companion object {

        lateinit var factory: ViewDefinitionFactory
            private set

        /**
         * This must run before factory is read, or the lateinit access throws.
         */
        fun initialize(factory: ViewDefinitionFactory) {
            this.factory = factory
        }

    }

    fun createElement(action: Action2, style: ActionStyle): ActionElementViewDefinition

    fun createElementWithContext(context: Context, action: Action2, style: ActionStyle, definitionStyle: ViewDefinitionStyle): ActionElementViewDefinition

    fun createActionElement(action: Action2, style: ActionStyle, definitionStyle: ViewDefinitionStyle): ActionElementViewDefinition

}
