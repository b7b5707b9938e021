/*
 * A tab action that shows a new EmptyStateFragment2 in FragmentMode.INDEPENDENT.
 */
package app.tabs

import app.screens2.EmptyStateFragment2
import actions.TabsAction
import app.model.types.FragmentMode

class IndependentTab : TabsAction(EmptyStateFragment2(), FragmentMode.INDEPENDENT)
