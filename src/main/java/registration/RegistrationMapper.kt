/*
 * Translates between the proxy's registration DTOs and the app's Registration model, using Event
 * to move between a session serial and the proxy's object id, type and subtype. Inbound, the
 * object id resolves to a serial that becomes a session identifier. Outbound, the identifier is
 * parsed back to a serial whose Event fields fill the request.
 */
package registration

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistration
import com.selbero.azimov.model.Event
import registration4.Registration
import registration4.RegistrationStatus

/**
 * Converts Registration objects to/from API DTOs
 */
open class RegistrationMapper {
    /**
     * Alternate maps to Registered, and unknown status strings give a null status rather than
     * throwing.
     */
    open fun toRegistration(proxyRegistration: ProxyRegistration): Registration {
        val extSerial: Long = Event.getSerialByName(proxyRegistration.objectId)
        val id = ObjectIdentifier(
            ObjectType("session"),
            extSerial.toString()
        )

        val status = when (proxyRegistration.status) {
            "Registered" -> RegistrationStatus.Registered
            "Alternate" -> RegistrationStatus.Registered
            "Invited" -> RegistrationStatus.Invited
            "Waitlisted" -> RegistrationStatus.WaitListed
            "Cancelled" -> RegistrationStatus.NotRegistered
            else -> null
        }

        return Registration(id, status)
    }

    /**
     * Identifier ids must be numeric, since toLong throws otherwise. Null Event fields become
     * empty strings.
     */
    private fun List<Registration>.toDropSwapItems(): List<ProxyRegistrationDropSwapRequest.Item> =
        map {
            Event(it.objectIdentifier.id.toLong()).run {
                ProxyRegistrationDropSwapRequest.Item(
                    objectId = originalSerial.orEmpty(),
                    type = extensionTableName.orEmpty(),
                    subtype = detailsDisplayType.orEmpty(),
                )
            }
        }

    /**
     * Items to add fill the first (swap) slot and items to remove fill the second (drop) slot,
     * each keeping its list order.
     */
    open fun buildDropSwapData(
        add: List<Registration>,
        remove: List<Registration>,
    ): ProxyRegistrationDropSwapRequest.Data {
        val swap = add.toDropSwapItems()
        val drop = remove.toDropSwapItems()
        return ProxyRegistrationDropSwapRequest.Data(swap, drop)
    }

    open fun buildRegistrationData(registration: Registration): ProxyRegistrationRequest.Data =
        Event(registration.objectIdentifier.id.toLong()).run {
            ProxyRegistrationRequest.Data(
                objectId = originalSerial.orEmpty(),
                type = extensionTableName.orEmpty(),
                subtype = detailsDisplayType.orEmpty()
            )
        }
}
