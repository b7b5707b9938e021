/*
 * Holds a single DefaultFilterManager, created along with the component, as its filter manager.
 */
package filters

import app.modules.BaseComponent

open class FilterComponent : BaseComponent {

    open val manager: FilterManager = DefaultFilterManager()

    override fun init() {}

}
