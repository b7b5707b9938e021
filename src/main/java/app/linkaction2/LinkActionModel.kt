/*
 * Pairs an object id and action type with an optional url and an opening flag.
 */
package app.linkaction2

import action3.Action2
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifier

data class LinkActionModel(
    override val model: ObjectIdentifier,
    override val type: ActionType,
    val url: String? = null,
    val isOpening: Boolean = false
) : Action2
