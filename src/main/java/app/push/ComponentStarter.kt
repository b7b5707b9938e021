/*
 * Starts the consent storage, then subscribes the tag manager if extras is non-null.
 */
package app.push

import app.modules.ComponentInitializer
import app.push3.PushModule

class ComponentStarter : ComponentInitializer<PushModule>() {

    override fun initialize(component: PushModule) {
        component.storage.start()

        component.extras?.subscribe()
    }

}
