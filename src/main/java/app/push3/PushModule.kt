/*
 * Declares what the push component exposes: implementers must supply the provider, config and
 * consent storage, while the tag service and tag manager default to null.
 */
package app.push3

import app.modules.BaseComponent
import push.PushFeatureProvider
import app.push.PushConfig
import app.push.tags.PushTagManager
import app.push.tags.PushTagService
import consent.ConsentSettings

interface PushModule : BaseComponent {
    val pushProvider: PushFeatureProvider

    val optionalService: PushTagService? get() = null

    val pushConfig: PushConfig

    val storage: ConsentSettings

    val extras: PushTagManager? get() = null
}
