/*
 * Declares the resource provider and attendee API that this component exposes.
 */
package contactme.api

import app.di.ResourceProvider
import app.modules.BaseComponent
import app.sync.AttendeeApi

interface ProviderComponent : BaseComponent {

    fun getProvider(): ResourceProvider

    fun getApi(): AttendeeApi
}
