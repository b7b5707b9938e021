package links

import action3.ActionType

/** The action type of one kind of link (url_link, document_link, ...), named as the catalog keys it. */
internal data class AdvertisingBannerObject(override val name: String) : ActionType
