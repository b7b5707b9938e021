/*
 * A recommendation request with filter settings, which fetches from the remote source by default.
 */
package recommendations

data class FilteredRequest @JvmOverloads constructor(
    override val source: String?,
    override val objectTypes: List<ObjectTypeDTO>,
    val filter: Filter,
    override val useRemote: Boolean = true,
) : RecommendationRequest
