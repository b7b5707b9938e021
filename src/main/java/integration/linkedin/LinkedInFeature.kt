/*
 * Registers LinkedIn as an app module with a fixed name, a version read from string resources, and
 * one component bundle.
 */
package integration.linkedin

import android.content.Context
import app.modules.ComponentBundle
import app.modules.Module
import com.pritelor.core.model.CoreModel

class LinkedInFeature(private val context: Context, private val product: CoreModel) : Module {
    override val name: String = "LinkedIn"
    override val version: String = context.getString(R.string.linkedin_version)
    override val components: Array<ComponentBundle<*>>
        get() {
            // The getter builds a new LinkedInModule on every read, so each access yields a
            // separate instance with its own lazily created state.
            val component = ComponentBundle(LinkedInModule::class, LinkedInModule(context, product))
            return arrayOf(component)
        }
}
